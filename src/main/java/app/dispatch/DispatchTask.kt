/*
 * Runs one of many small jobs on first and second, chosen by taskcase. Several cases are the
 * posted halves of work started elsewhere. Case 4 completes a success posted by a kind 1
 * MethodResultWrapper. Cases 2 and 3 are the main-thread checks and failure report for the
 * print-job polling in TaskRunner case 8, and they share that loop's BooleanArray. Case 11 moves a
 * JobSlot from waiting to active under the registry lock before dispatching. Other cases forward
 * typefaces, tile requests, realtime events and errors to their receivers.
 */
package app.dispatch

import app.bridge.PrintJobWatcher
import app.channel.ChannelResource
import app.channel.MethodResultWrapper
import app.codec.CodecFactory
import app.common.ObjectHolder
import app.errors.ChannelException
import app.events.EventMessage
import app.events.EventSink
import app.jobs.JobRegistry
import app.jobs.JobSession
import app.jobs.JobSlot
import app.maps.ChannelReply
import app.maps.TilePoint
import app.maps.TileReply
import app.maps.TileRequest
import app.plugin.EventForwarder
import app.realtime.ChannelEvent
import app.subscription.ChannelSubscription
import app.websocket.SocketConnection
import android.graphics.Typeface
import android.print.PrintJob
import android.print.PrintJobInfo
import java.io.InputStream
import java.io.OutputStream
import java.util.HashSet
import org.apache.tika.embedder.ExternalEmbedder
import org.apache.tika.parser.external.ExternalParser
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter

/**
 * Runnable whose work on [first] and [second] is chosen by [taskcase].
 **/
class DispatchTask(val taskcase: Int,
                    val first: Any?,
                    val second: Any?) : Runnable {

    override fun run() {
        // Each case casts first and second to the types it expects, so a mismatched pair fails
        // with ClassCastException; any taskcase outside 0 to 12 takes the AsyncProcessor branch.
        when(taskcase){
            0 -> {
                val receiver = first as TypefaceReceiver
                receiver.onTypeface(second as Typeface?)
            }
            1 -> { // "getTileOverlayTile"
                val task: TileRequest = first as TileRequest
                val input: TilePoint = second as TilePoint

                val worker = task.source
                val api = worker.callbackApi
                val tileOverlayId = worker.tileOverlayId

                val zoom = task.zoom
                val singleValueReply = TileReply(task, 1)
                val reply = TileReply(singleValueReply, 0)
                val suffix: String = api.channelSuffix
                // The suffix is appended with a leading dot only when it is non-empty: suffix
                // "abc" gives "...getTileOverlayTile.abc", and an empty suffix leaves the base
                // name unchanged.
                val channelName: String =
                    "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile" +
                        (if (suffix.length > 0) ".$suffix" else "")
                val channel = ChannelResource(api.messenger, channelName, CodecFactory.codec(), null)

                // Arguments travel as a positional list in the order overlay id, tile point, zoom,
                // and the answer comes back through the outer TileReply, which wraps the inner one
                // built around the request.
                channel.send(
                    listOf(tileOverlayId, input, zoom), ChannelReply(channelName, 0, reply))
            }
            2 -> {
                val job: PrintJobWatcher = first as PrintJobWatcher
                val generatesMore: BooleanArray = second as BooleanArray
                // Checks queued behind the one that saw the job end report nothing more.
                if (!generatesMore[0]) return

                val resultHolder: ObjectHolder = job.resultHolder
                val pj: PrintJob? = job.printJob

                // A watcher that no longer holds a print job is treated as failed, so a null
                // printJob ends the polling with "Unable to print".
                val state: Int
                if (pj == null) {
                    state = PrintJobInfo.STATE_FAILED
                } else {
                    val info: PrintJobInfo = pj.getInfo()
                    state = info.getState()
                }

                // Only the completed, canceled and failed states end the polling. Any other state
                // leaves generatesMore[0] true, so TaskRunner case 8 keeps posting checks.
                if (state == PrintJobInfo.STATE_COMPLETED) {
                    resultHolder.reportResult(job, true, null)
                    generatesMore[0] = false
                } else if (state == PrintJobInfo.STATE_CANCELED) {
                    resultHolder.reportResult(job, false, null)
                    generatesMore[0] = false
                } else if (state == PrintJobInfo.STATE_FAILED) {
                    resultHolder.reportResult(job, false, "Unable to print")
                    generatesMore[0] = false
                }
            }
            3 -> {
                val job: PrintJobWatcher = first as PrintJobWatcher
                val ex: Exception = second as Exception

                val resultHolder = job.resultHolder
                val pj: PrintJob? = job.printJob

                // Success is reported only when the job still exists and has completed, and the
                // exception message becomes the error text.
                resultHolder.reportResult(job, pj != null && pj.isCompleted(), ex.message)
            }
            // This runs on the handler thread: first is the kind 1 wrapper that posted the task,
            // and its delegate is the wrapper that receives the value.
            4 -> {
                ((first as MethodResultWrapper).delegate as MethodResultWrapper).success(second)
            }
            5 -> {
                ExternalEmbedder.a(first as InputStream, second as OutputStream)
            }
            6 -> {
                val chanObj = first as EventForwarder
                val event = second as ChannelEvent
                chanObj.emit(
                    "onEvent",mapOf(
                        "channelName" to event.channelName(),
                        "eventName" to event.eventName(),
                        "userId" to event.userId(),
                        "data" to event.data()
                    )
                )
            }
            7 -> {
                val subscription = first as ChannelSubscription
                val exception = second as ChannelException
                (subscription.listener as EventForwarder).emit("onSubscriptionError",mapOf(
                    "message" to exception.message,
                    "error" to exception.toString()
                ))
            }
            8 -> {
                val sink = first as EventSink
                sink.deliver(second as EventMessage)
            }
            9 -> {
                (first as SocketConnection).reportError(
                    "An exception was thrown by the websocket",
                    null,
                    second as Exception
                )
            }
            10 -> {
                val slot = first as JobSlot
                val session = second as JobSession
                // The order matters: onStart runs before the slot holds the session, and onReady
                // runs only after it does, so code in onReady sees slot.session set.
                session.onStart.run()
                slot.session = session
                slot.onReady.run()
            }
            11 -> {
                val registry = first as JobRegistry
                val slot = second as JobSlot
                // The monitor is held across the whole move, so other code synchronized on the
                // registry never sees the slot half moved between waitingSlots and activeSlots.
                synchronized(registry) {
                    // Copy of the active slots taken before the slot is added, so it is dispatched
                    // once and changes made by dispatch cannot disturb the loop.
                    val activeBefore: Set<JobSlot> = HashSet(registry.activeSlots)
                    registry.waitingSlots.remove(slot)
                    registry.activeSlots.add(slot)
                    val owner = slot.session?.owner
                    // The key mapping is dropped when the session has no owner or the owner's
                    // queue is inactive, and a null key leaves slotsByKey untouched.
                    if (owner == null || !owner.queue.isActive()) {
                        if (slot.session?.key() != null) {
                            registry.slotsByKey.remove(slot.session?.key())
                        }
                    }
                    // The new slot is dispatched first, then each slot that was active before it,
                    // in unspecified HashSet order. For example, with A and B active and C
                    // arriving, C is dispatched and then A and B.
                    registry.dispatch(slot)
                    for (active in activeBefore) {
                        registry.dispatch(active)
                    }
                }
            }
            12 -> {
                ExternalParser.b(
                    first as Process,
                    second as InputStream
                )
            }
            else -> {
                // Every taskcase not matched above lands here, including negative values.
                AsyncProcessor.a(
                    first as AsyncProcessor,
                    second as TotalCounter
                )
            }
        }

    }

}
