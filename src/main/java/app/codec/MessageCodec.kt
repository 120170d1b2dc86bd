/*
 * Converts messages to ByteBuffers and back by Java serialization. Success and error envelopes are
 * lists encoded through encodeMessage, so decoders only ever see plain lists.
 */
package app.codec

import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

// Encodes messages with Java serialization; a success is [result], an error [code, message, details].
class MessageCodec {

    fun encodeMessage(message: Any?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    /**
     * A null buffer decodes to null. Otherwise the bytes are read from position to limit, which
     * also advances the buffer's position.
     */
    fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) {
            return null
        }
        val bytes = ByteArray(message.remaining())
        message.get(bytes)
        return ObjectInputStream(bytes.inputStream()).use { it.readObject() }
    }

    /**
     * The result is wrapped in a one-element list, so ChannelReply's size check reads it as a
     * success even when the result is null.
     */
    fun encodeSuccess(result: Any?): ByteBuffer = encodeMessage(listOf(result))

    fun encodeError(code: String?, message: String?, details: Any?): ByteBuffer =
        encodeMessage(listOf(code, message, details))
}
