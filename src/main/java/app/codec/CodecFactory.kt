/*
 * Each call gives a new MessageCodec, which keeps no state.
 */
package app.codec

object CodecFactory {
    fun codec() = MessageCodec()
}
