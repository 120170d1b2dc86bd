package app.channel

import app.codec.MessageCodec
import app.maps.ChannelReply
import app.messaging.BinaryMessenger
import android.graphics.Typeface

/**
 * Either a message channel on [name] that sends through [messenger] with [codec], or the loaded
 * emoji metadata: [typeface] with its font's [metadata].
 */
class ChannelResource private constructor(val messenger: BinaryMessenger?,
                                          val name: String?,
                                          val codec: MessageCodec?,
                                          val typeface: Typeface?,
                                          val metadata: List<String>?) {

    // The task queue is not used: replies come on the messenger's thread.
    constructor(messenger: BinaryMessenger, name: String, codec: MessageCodec, taskQueue: Any?) :
            this(messenger, name, codec, null, null)

    constructor(typeface: Typeface, metadata: List<String>) : this(null, null, null, typeface, metadata)

    // Encodes message, sends it on name and hands the decoded answer to reply.
    fun send(message: Any?, reply: ChannelReply?) {
        messenger!!.send(name!!, codec!!.encodeMessage(message)) { answer ->
            reply?.answer(codec.decodeMessage(answer))
        }
    }
}
