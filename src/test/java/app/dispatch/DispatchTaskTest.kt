/*
 * Runs DispatchTask for its cases, each built from a case number and two objects, and checks where
 * the second object ends up. Messages sent through the forwarder are decoded back into sent, so
 * the assertions compare plain lists and maps. JUnit makes a new test instance per test, so sent
 * starts empty in each one.
 */
package app.dispatch

import app.channel.ChannelResource
import app.channel.TileOverlaySource
import app.codec.CodecFactory
import app.errors.ChannelException
import app.events.EventMessage
import app.events.EventSink
import app.jobs.JobQueue
import app.jobs.JobRegistry
import app.jobs.JobSession
import app.jobs.JobSlot
import app.maps.MapsCallbacks
import app.maps.TilePoint
import app.maps.TileRequest
import app.messaging.BinaryMessenger
import app.plugin.EventForwarder
import app.realtime.ChannelEvent
import app.subscription.ChannelSubscription
import app.websocket.SocketConnection
import app.work.QueuedTask
import android.graphics.Typeface
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {

    private val codec = CodecFactory.codec()
    private val sent = mutableListOf<Any?>()
    private val forwarder = EventForwarder(ChannelResource(
        BinaryMessenger { _, message, _ -> sent.add(codec.decodeMessage(message)) }, "events", codec, null))

    @Test
    fun typefaceReachesItsReceiver() {
        var received: Typeface? = null
        DispatchTask(0, TypefaceReceiver { received = it }, Typeface.MONOSPACE).run()
        assertSame(Typeface.MONOSPACE, received)
    }

    @Test
    fun tileIsAskedForOnTheMapsChannelAndItsAnswerEndsInTheRequest() {
        var answer: Any? = null
        // Records the channel and the decoded request, then replies with answer encoded. When
        // answer is null it replies with a null buffer, which MessageCodec decodes to null.
        val messenger = BinaryMessenger { channel, message, callback ->
            sent.add(listOf(channel, codec.decodeMessage(message)))
            callback!!.reply(answer?.let(codec::encodeMessage))
        }
        fun requestTile(): Any? {
            val request = TileRequest(TileOverlaySource(MapsCallbacks(messenger, "2"), "overlay_1"), 5)
            // The tile is preset, so the null cases show the task overwrote it instead of leaving
            // it untouched.
            request.tile = "unanswered"
            DispatchTask(1, request, TilePoint(3, 4)).run()
            return request.tile
        }
        answer = listOf("tile")
        assertEquals("tile", requestTile())
        // The channel name ends with MapsCallbacks' suffix "2", and the request is [tileOverlayId,
        // point, zoom].
        assertEquals(listOf("dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.2",
            listOf("overlay_1", TilePoint(3, 4), 5)), sent.single())
        // More than one element makes ChannelReply raise the error "E1: no tile"; the TileReply
        // error path then ends with a null tile.
        answer = listOf("E1", "no tile", null)
        assertNull(requestTile())
        // A null reply decodes to null, which ChannelReply turns into a connection error, again
        // ending with a null tile.
        answer = null
        assertNull(requestTile())
    }

    @Test
    fun channelEventAndSubscriptionErrorAreForwarded() {
        val fields = mapOf("channel" to "private-a", "event" to "moved", "user_id" to "u1", "data" to "{}")
        // Case 6 is expected to send onEvent with the event's fields renamed to channelName,
        // eventName, userId and data.
        DispatchTask(6, forwarder, ChannelEvent(fields)).run()
        // Case 7 reports the exception as onSubscriptionError, with its message and its toString.
        DispatchTask(7, ChannelSubscription("private-a", forwarder), ChannelException("denied")).run()
        assertEquals(listOf(
            listOf("onEvent", mapOf("channelName" to "private-a", "eventName" to "moved", "userId" to "u1", "data" to "{}")),
            listOf("onSubscriptionError", mapOf("message" to "denied", "error" to "app.errors.ChannelException: denied"))),
            sent)
    }

    @Test
    fun eventMessageReachesItsSinkAndSocketErrorIsSent() {
        val message = EventMessage("moved", 1)
        var delivered: EventMessage? = null
        DispatchTask(8, EventSink { delivered = it }, message).run()
        assertSame(message, delivered)
        // Case 9 goes through SocketConnection.reportError with a fixed message and a null code.
        DispatchTask(9, SocketConnection(forwarder), IOException("reset")).run()
        assertEquals(listOf("onError", mapOf("message" to "An exception was thrown by the websocket",
            "code" to null, "error" to "java.io.IOException: reset")), sent.single())
    }

    @Test
    fun documentHelpersCopyFeedAndCount() {
        val copy = ByteArrayOutputStream()
        // Case 5 copies the input stream into the output stream.
        DispatchTask(5, "text".byteInputStream(), copy).run()
        assertEquals("text", copy.toString())
        val process = ProcessBuilder("cat").start()
        DispatchTask(12, process, "fed".byteInputStream()).run()
        // readBytes returns only once cat exits, which needs its input closed. So case 12 is
        // expected both to write the stream and to close the process input.
        assertEquals("fed", process.inputStream.readBytes().decodeToString())
        var counting = false
        // Case 13 is expected to invoke the TotalCounter, which sets counting.
        DispatchTask(13, AsyncProcessor(), TotalCounter { counting = true }).run()
        assertTrue(counting)
    }

    @Test
    fun sessionStartsBeforeItIsAttachedAndReadyAfter() {
        val order = mutableListOf<Any?>()
        lateinit var slot: JobSlot
        // Both callbacks record slot.session at the moment they run, so order shows when the
        // session gets attached.
        slot = JobSlot(JobQueue()) { order.add(slot.session) }
        val session = JobSession(null, { order.add(slot.session) }, "key")
        DispatchTask(10, slot, session).run()
        // onStart runs while the session is still unattached, and onReady runs after it is set.
        assertEquals(listOf(null, session), order)
    }

    @Test
    fun activatedSlotDropsItsStaleKeyAndEverySlotIsDispatched() {
        val ran = mutableListOf<String>()
        // Each slot holds one pending task that records its name, so ran shows which queues were
        // dispatched and in what order.
        fun slot(name: String) = JobSlot(JobQueue().apply { pendingTasks.add(QueuedTask { ran.add(name) }) }) {}
        val registry = JobRegistry()
        val active = slot("active")
        val waiting = slot("waiting")
        val busyOwner = slot("owner")
        busyOwner.queue.blockingTask = "running"
        // The stale session's owner has no pending or blocking task, so its JobQueue.isActive is
        // false; busyOwner's is true.
        waiting.session = JobSession(JobSlot(JobQueue()) {}, {}, "stale")
        active.session = JobSession(busyOwner, {}, "live")
        registry.activeSlots.add(active)
        registry.waitingSlots.add(waiting)
        registry.slotsByKey.putAll(mapOf("stale" to waiting, "live" to active))
        DispatchTask(11, registry, waiting).run()
        DispatchTask(11, registry, active).run()
        // Both slots end up active and none is waiting. Only the "live" key survives, and each
        // dispatch runs its slot's task in call order.
        assertEquals(setOf(active, waiting), registry.activeSlots)
        assertTrue(registry.waitingSlots.isEmpty())
        assertEquals(setOf("live"), registry.slotsByKey.keys)
        assertEquals(listOf("waiting", "active"), ran)
    }
}
