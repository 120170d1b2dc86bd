package app.messaging

import java.nio.ByteBuffer

// Takes the encoded answer to a message; null when there is none.
fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}
