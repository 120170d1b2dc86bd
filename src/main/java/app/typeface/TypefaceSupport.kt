package app.typeface

import app.fonts.FontEntry
import android.content.Context
import android.graphics.Typeface

class TypefaceSupport {

    // The typeface of the first entry's font file; null when it can't be read.
    fun createFromFontInfo(context: Context, fonts: Array<FontEntry>, style: Int): Typeface? =
        runCatching {
            context.contentResolver.openFileDescriptor(fonts[0].uri, "r")!!.use {
                Typeface.Builder(it.fileDescriptor).build()
            }
        }.getOrNull()

    companion object {
        val impl = TypefaceSupport()
    }
}
