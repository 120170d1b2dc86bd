package app.emoji

import app.fonts.FontEntry
import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException

// Loads the emoji font at [fontUri]; the result goes to [callback] until it is cleared.
class FontMetadataLoader(val context: Context, val fontUri: Uri) {

    val lock = Any()

    var callback: LoaderCallback? = null

    // Result code 0 when the font opens, 1 when it is not found.
    fun fetchFont(): FontEntry {
        val code = try {
            context.contentResolver.openFileDescriptor(fontUri, "r")?.use { 0 } ?: 1
        } catch (e: FileNotFoundException) {
            1
        }
        return FontEntry(fontUri, code)
    }

    fun cleanUp() {
        synchronized(lock) { callback = null }
    }
}
