// Stand-in for the support library's helpers: y gives a trace section's name, k reads a font's
// table directory.
package android.support.v4.media.session

import java.io.IOException
import java.nio.ByteBuffer

object a_2 {
    fun y(name: String) = name

    // The table tags of the font in buffer; a buffer that holds no font throws.
    fun k(buffer: ByteBuffer): List<String> {
        val version = buffer.getInt(0)
        if (version != 0x00010000 && version != 0x4F54544F && version != 0x74727565) {
            throw IOException("Not a font")
        }
        return (0 until buffer.getShort(4).toInt()).map { table ->
            String(ByteArray(4) { buffer.get(12 + table * 16 + it) }, Charsets.US_ASCII)
        }
    }
}
