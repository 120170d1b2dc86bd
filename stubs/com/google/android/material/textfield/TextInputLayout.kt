// Stand-in for the design library's text input layout: a ViewGroup whose j is its input frame.
package com.google.android.material.textfield

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

class TextInputLayout(context: Context) : ViewGroup(context) {

    val j = FrameLayout(context).also { addView(it) }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
