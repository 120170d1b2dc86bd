// Stand-in for the design library's side sheet behaviour: i its drag helper, h its state
// (2 = settling), r(state) sets the state.
package com.google.android.material.sidesheet

open class SideSheetBehavior<V> {

    var i: DragHelper? = null

    var h = 0

    fun r(state: Int) {
        h = state
    }

    // Stand-in for the drag helper: continues settling while it has steps left.
    class DragHelper(var steps: Int) {
        fun continueSettling() = steps-- > 0
    }
}
