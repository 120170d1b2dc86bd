// Stand-in for a part of the design library's time picker; the caller supplies e.
package com.google.android.material.timepicker

abstract class e_2 {
    abstract fun e()
}
