/*
 * A font's Uri paired with the FontsContract result code that fetchFont chose.
 */
package app.fonts

import android.net.Uri

class FontEntry(val uri: Uri, val resultCode: Int)
