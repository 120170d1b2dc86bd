package app.typeface

import app.fonts.FontEntry
import android.content.Context
import android.graphics.Typeface
import java.io.File

class TypefaceSupport {

    // The typeface of the first entry's font file; null when it can't be read.
    fun createFromFontInfo(context: Context, fonts: Array<FontEntry>, style: Int): Typeface? =
        runCatching { Typeface.Builder(File(fonts[0].uri.path!!)).build() }.getOrNull()

    companion object {
        val impl = TypefaceSupport()
    }
}
