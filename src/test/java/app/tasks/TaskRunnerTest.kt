package app.tasks

import app.channel.ChannelResource
import app.codec.CodecFactory
import app.messaging.BinaryMessenger
import app.plugin.EventForwarder
import app.subscription.ChannelSubscription
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {

    private val codec = CodecFactory.codec()

    @Test
    fun subscriptionSuccessIsForwardedExceptForPresenceChannels() {
        val sent = mutableListOf<Any?>()
        val forwarder = EventForwarder(ChannelResource(
            BinaryMessenger { _, message, _ -> sent.add(codec.decodeMessage(message)) }, "events", codec, null))
        TaskRunner(ChannelSubscription("presence-room", forwarder), 10).run()
        TaskRunner(ChannelSubscription("private-room", forwarder), 10).run()
        assertEquals(listOf("onEvent", mapOf("channelName" to "private-room",
            "eventName" to "pusher:subscription_succeeded", "data" to emptyMap<String, String>())), sent.single())
    }
}
