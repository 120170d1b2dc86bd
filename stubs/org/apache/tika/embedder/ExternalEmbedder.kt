// Stand-in for the document library's external embedder: only the stream copy that is called.
package org.apache.tika.embedder

import java.io.InputStream
import java.io.OutputStream

object ExternalEmbedder {
    fun a(input: InputStream, output: OutputStream) {
        input.copyTo(output)
    }
}
