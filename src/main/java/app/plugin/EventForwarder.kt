package app.plugin

import app.channel.ChannelResource

// Forwards events to the caller as [method, args] on [channel].
class EventForwarder(val channel: ChannelResource) {

    fun emit(method: String, args: Map<String, Any?>) {
        channel.send(listOf(method, args), null)
    }
}
