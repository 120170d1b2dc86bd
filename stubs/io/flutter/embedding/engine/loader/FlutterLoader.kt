// Stand-in for the engine's loader and its native bridge; the engine supplies both.
package io.flutter.embedding.engine.loader

interface FlutterLoader {
    val flutterJNI: FlutterJNI
}

fun interface FlutterJNI {
    fun prefetchDefaultFontManager()
}
