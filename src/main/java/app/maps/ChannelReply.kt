package app.maps

import app.errors.ChannelException

// Takes the decoded answer on [channelName]: null or [code, message, ...] is an error, [value] a value.
class ChannelReply(val channelName: String, val kind: Int, val reply: TileReply) {

    fun answer(value: Any?) {
        if (value == null) {
            reply.error(ChannelException("Unable to establish connection on channel: $channelName"))
        } else if ((value as List<*>).size > 1) {
            reply.error(ChannelException("${value[0]}: ${value[1]}"))
        } else {
            reply.success(value[0])
        }
    }
}
