// Stand-in for the design library's carousel layout manager; the caller supplies M.
package com.google.android.material.carousel

abstract class CarouselLayoutManager {
    abstract fun M()
}
