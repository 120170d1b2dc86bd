package app.realtime

// An event received on a channel, read from its [fields].
class ChannelEvent(val fields: Map<String, Any?>) {

    fun channelName() = fields["channel"] as String?

    fun eventName() = fields["event"] as String?

    fun userId() = fields["user_id"] as String?

    fun data() = fields["data"]
}
