package app.dispatch

import android.graphics.Typeface

// The caller's callback for a loaded typeface.
fun interface TypefaceReceiver {
    fun onTypeface(typeface: Typeface?)
}
