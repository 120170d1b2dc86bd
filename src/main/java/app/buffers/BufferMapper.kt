package app.buffers

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

object BufferMapper {

    // The file at uri mapped read-only; null when it can't be opened.
    fun map(context: Context, uri: Uri): MappedByteBuffer? = runCatching {
        context.contentResolver.openFileDescriptor(uri, "r")!!.use {
            FileInputStream(it.fileDescriptor).channel.use { channel ->
                channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
            }
        }
    }.getOrNull()
}
