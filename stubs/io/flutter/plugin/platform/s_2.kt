// Stand-in for a part of the engine's platform views; the engine supplies e.
package io.flutter.plugin.platform

abstract class s_2 {
    abstract fun e(z: Boolean)
}
