package app.messaging

import java.nio.ByteBuffer

// Handed in by the engine that hosts the library.
fun interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)
}
