// Stand-in for the document library's external parser: only the stream helpers that are called.
package org.apache.tika.parser.external

import java.io.InputStream

object ExternalParser {
    // Reads the stream to its end.
    fun a(input: InputStream) {
        input.copyTo(java.io.OutputStream.nullOutputStream())
    }

    // Copies the stream into the process's input, then closes that.
    fun b(process: Process, input: InputStream) {
        process.outputStream.use { input.copyTo(it) }
    }
}
