/*
 * Checks whether the font at fontUri can be opened and reports that as a FontEntry with a
 * FontsContract result code; cleanUp drops the callback under lock.
 */
package app.emoji

import app.fonts.FontEntry
import android.content.Context
import android.net.Uri
import android.provider.FontsContract.Columns.RESULT_CODE_FONT_NOT_FOUND
import android.provider.FontsContract.Columns.RESULT_CODE_OK
import java.io.FileNotFoundException

// Loads the emoji font at [fontUri]; the result goes to [callback] until it is cleared.
class FontMetadataLoader(val context: Context, val fontUri: Uri) {

    val lock = Any()

    var callback: LoaderCallback? = null

    fun fetchFont(): FontEntry {
        // The code is OK only when a descriptor opens and closes. A null descriptor or a
        // FileNotFoundException gives FONT_NOT_FOUND, and other exceptions propagate.
        val code = try {
            context.contentResolver.openFileDescriptor(fontUri, "r")?.use { RESULT_CODE_OK }
                ?: RESULT_CODE_FONT_NOT_FOUND
        } catch (e: FileNotFoundException) {
            RESULT_CODE_FONT_NOT_FOUND
        }
        return FontEntry(fontUri, code)
    }

    fun cleanUp() {
        synchronized(lock) { callback = null }
    }
}
