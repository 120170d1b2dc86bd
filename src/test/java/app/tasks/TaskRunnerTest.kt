/*
 * Runs TaskRunner on an object with a case number and checks that case's effect on the object. The
 * cases cover forwarded subscription events, print job watching, queue draining, serial execution,
 * view updates, handler messages, emoji font loading, y_2 events, the shared lock, and calls into
 * library members. DispatchTask cases 2 and 3 join the print job test because they report to the
 * same MethodResult. Work posted to the main looper is checked only after
 * shadowOf(getMainLooper()).idle() runs it.
 */
package app.tasks

import app.bridge.PrintJobWatcher
import app.channel.ChannelResource
import app.channel.MethodResult
import app.codec.CodecFactory
import app.common.ObjectHolder
import app.dispatch.DispatchTask
import app.emoji.FontMetadataLoader
import app.emoji.LoaderCallback
import app.engine.EngineInit
import app.handlers.MessageHandler
import app.jobs.JobQueue
import app.messaging.BinaryMessenger
import app.messaging.SerialTaskQueue
import app.plugin.EventForwarder
import app.subscription.ChannelSubscription
import app.sync.SharedLock
import app.textfield.DropdownIconController
import app.textfield.EndIconController
import app.work.QueuedTask
import android.net.Uri
import android.os.Handler
import android.os.Looper.getMainLooper
import android.print.PrintJob
import android.print.PrintJobInfo
import android.print.PrintManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.y_2
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import io.flutter.embedding.engine.loader.FlutterJNI
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.platform.s_2
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {

    private val codec = CodecFactory.codec()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun subscriptionSuccessIsForwardedExceptForPresenceChannels() {
        val sent = mutableListOf<Any?>()
        val forwarder = EventForwarder(ChannelResource(
            BinaryMessenger { _, message, _ -> sent.add(codec.decodeMessage(message)) }, "events", codec, null))
        // Case 10 is expected to send nothing for "presence-room", and to send a
        // subscription_succeeded onEvent with empty data for "private-room".
        TaskRunner(ChannelSubscription("presence-room", forwarder), 10).run()
        TaskRunner(ChannelSubscription("private-room", forwarder), 10).run()
        assertEquals(listOf("onEvent", mapOf("channelName" to "private-room",
            "eventName" to "pusher:subscription_succeeded", "data" to emptyMap<String, String>())), sent.single())
    }

    @Test
    fun printJobIsWatchedUntilItEnds() {
        val reports = mutableListOf<Any?>()
        // Records only successes, which is where ObjectHolder.reportResult sends every print
        // report.
        val result = object : MethodResult {
            override fun success(result: Any?) { reports.add(result) }
            override fun error(code: String?, message: String?, details: Any?) {}
            override fun notImplemented() {}
        }
        // Builds a PrintJob by reflection around a PrintJobInfo in the given state, or passes a
        // null job when state is null.
        fun watcher(state: Int?) = PrintJobWatcher(ObjectHolder(result), state?.let {
            val info = ReflectionHelpers.callConstructor(PrintJobInfo::class.java)
            info.setState(it)
            ReflectionHelpers.callConstructor(PrintJob::class.java, ClassParameter.from(PrintJobInfo::class.java, info),
                ClassParameter.from(PrintManager::class.java, null))
        })
        for (watched in listOf(watcher(PrintJobInfo.STATE_COMPLETED), watcher(null))) {
            // Case 8 runs on a worker thread while this thread keeps idling the main looper,
            // joining in 10 ms steps until the worker ends.
            val thread = Thread(TaskRunner(watched, 8)).apply { start() }
            Thread.sleep(450) // the main thread is busy while two or more checks are queued
            while (thread.isAlive) {
                shadowOf(getMainLooper()).idle()
                thread.join(10)
            }
            // In both cases the watcher's job is cleared once watching ends.
            assertNull(watched.printJob)
        }
        val more = booleanArrayOf(true)
        // Case 2 on a canceled job reports neither completion nor error, and sets more[0] to
        // false.
        DispatchTask(2, watcher(PrintJobInfo.STATE_CANCELED), more).run()
        // Case 3 reports the exception's message as the error.
        DispatchTask(3, watcher(null), Exception("Timeout waiting for the job to finish")).run()
        // Expected order: the completed job, the null job reported as "Unable to print", then the
        // two DispatchTask cases.
        assertEquals(listOf(mapOf("completed" to true, "error" to null), mapOf("completed" to false, "error" to "Unable to print"),
            mapOf("completed" to false, "error" to null),
            mapOf("completed" to false, "error" to "Timeout waiting for the job to finish")), reports)
        assertEquals(false, more[0])
    }

    @Test
    fun jobQueueRunsInOrderUntilATaskBlocksAndKeepsOneThatThrows() {
        val ran = mutableListOf<Int>()
        val queue = JobQueue()
        // Task 2 sets blockingTask, so task 3 must stay pending.
        queue.pendingTasks.addAll(listOf(QueuedTask { ran.add(1) }, QueuedTask { ran.add(2); queue.blockingTask = 2 },
            QueuedTask { ran.add(3) }))
        TaskRunner(queue, 15).run()
        assertEquals(listOf(1, 2), ran)
        val failing = QueuedTask { throw IllegalStateException() }
        // A throwing task at the head propagates its exception and is expected to stay at index 0,
        // not be removed beforehand.
        queue.pendingTasks.add(0, failing)
        queue.blockingTask = null
        assertThrows(IllegalStateException::class.java) { TaskRunner(queue, 15).run() }
        assertEquals(failing, queue.pendingTasks[0])
    }

    @Test
    fun streamIsDrainedToItsEnd() {
        val stream = "rest".byteInputStream()
        // Case 16 reads the stream to its end, leaving nothing available.
        TaskRunner(stream, 16).run()
        assertEquals(0, stream.available())
    }

    @Test
    fun serialQueueRunsTasksOneAtATimeInOrder() {
        // Four pool threads could run tasks at once, so the order check shows that SerialTaskQueue
        // still runs them one by one.
        val queue = SerialTaskQueue(Executors.newFixedThreadPool(4))
        val order = Collections.synchronizedList(mutableListOf<Int>())
        val running = AtomicInteger()
        val done = CountDownLatch(20)
        for (n in 0 until 20) {
            queue.execute {
                // Records how many tasks are running now, then the task's index; the expected list
                // is 1, n for every n in order.
                order.add(running.incrementAndGet())
                order.add(n)
                Thread.sleep(1)
                running.decrementAndGet()
                done.countDown()
                // Throws after countDown so the latch still reaches zero; the later tasks must run
                // despite the failure.
                if (n == 5) throw IllegalStateException("task 5")
            }
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals((0 until 20).flatMap { listOf(1, it) }, order)
    }

    @Test
    fun sideSheetSettlesStepByStepToItsTarget() {
        // With i set to DragHelper(2) and h to 2, settling to 3 is expected to leave h at 3 once
        // the looper runs. A fresh sheet keeps h at 0.
        val sheet = SideSheetBehavior<View>().apply { i = SideSheetBehavior.DragHelper(2); h = 2 }
        SettleTracker(sheet).settleTo(3)
        shadowOf(getMainLooper()).idle()
        assertEquals(3, sheet.h)
        val idle = SideSheetBehavior<View>()
        SettleTracker(idle).settleTo(3)
        shadowOf(getMainLooper()).idle()
        assertEquals(0, idle.h)
    }

    @Test
    fun viewStepsReachTheirViews() {
        val endIcon = View(context)
        // Case 1 activates the end icon view.
        TaskRunner(EndIconController(endIcon), 1).run()
        assertTrue(endIcon.isActivated)
        val dropdown = DropdownIconController(AutoCompleteTextView(context), CheckBox(context).apply { isChecked = true })
        dropdown.popupShown = true
        // Case 2 unchecks the icon and clears popupShown.
        TaskRunner(dropdown, 2).run()
        assertFalse((dropdown.icon as CheckBox).isChecked || dropdown.popupShown)
        val layout = TextInputLayout(context)
        layout.j.measure(0, 0)
        // Measuring and laying out first clears the pending layout request, so a true
        // isLayoutRequested afterwards comes from case 3.
        layout.j.layout(0, 0, 1, 1)
        TaskRunner(layout, 3).run()
        assertTrue(layout.j.isLayoutRequested)
        // Case 4 shows no toast when the holder's value is null; when the holder holds a toast, it
        // shows that toast once.
        TaskRunner(ObjectHolder(null), 4).run()
        TaskRunner(ObjectHolder(Toast.makeText(context, "held", Toast.LENGTH_SHORT)), 4).run()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("held", ShadowToast.getTextOfLatestToast())
        val input = View(context)
        // Case 19 is expected to make the soft input visible for the view.
        TaskRunner(input, 19).run()
        assertTrue(shadowOf(context.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }

    @Test
    fun handlerGetsMessageOneOnceTheLooperRuns() {
        val messages = mutableListOf<Int>()
        val handler = MessageHandler(getMainLooper(), Handler.Callback { messages.add(it.what) })
        // Cases 5 and 6 each send message 1 to the handler; neither arrives before the looper
        // runs.
        TaskRunner(handler, 5).run()
        TaskRunner(handler, 6).run()
        assertEquals(emptyList<Int>(), messages)
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(1, 1), messages)
    }

    @Test
    fun emojiFontMetadataLoadsOrFails() {
        val font = File.createTempFile("emoji", ".ttf")
        font.writeBytes(byteArrayOf(0, 1, 0, 0, 0, 1) + ByteArray(6) + "cmap".toByteArray() + ByteArray(12))
        val results = mutableListOf<Any>()
        fun load(file: File, cleared: Boolean = false): FontMetadataLoader {
            val loader = FontMetadataLoader(context, Uri.fromFile(file))
            loader.callback = object : LoaderCallback {
                override fun onLoaded(metadata: ChannelResource) { results.add(metadata) }
                override fun onFailed(throwable: Throwable) { results.add(throwable) }
            }.takeUnless { cleared }
            TaskRunner(loader, 7).run()
            return loader
        }
        // A successful load hands the metadata to onLoaded and then clears the callback.
        assertNull(load(font).callback)
        // A missing file fails with a RuntimeException that carries fetchFont's result code.
        load(File(font.path + ".missing"))
        // The callback is cleared before the run, so nothing is recorded and only two results
        // exist.
        load(font, cleared = true)
        val loaded = results[0] as ChannelResource
        // The metadata names are expected to be read from the font file written above.
        assertEquals(listOf("cmap"), loaded.metadata)
        assertEquals("fetchFonts result is not OK. (1)", (results[1] as RuntimeException).message)
        assertEquals(2, results.size)
    }

    @Test
    fun processLifecyclePausesThenStops() {
        val idle = y_2()
        // Case 11 on a fresh y_2 is expected to record ON_PAUSE then ON_STOP and to set i and j.
        // With g set to 1, only ON_PAUSE is recorded and j stays false.
        TaskRunner(idle, 11).run()
        assertEquals(listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), idle.l.events)
        assertTrue(idle.i && idle.j)
        val started = y_2().apply { g = 1 }
        TaskRunner(started, 11).run()
        assertEquals(listOf(Lifecycle.Event.ON_PAUSE), started.l.events)
        assertFalse(started.j)
    }

    @Test
    fun taskRunsUnderTheSharedLock() {
        var held = false
        // holdsLock is read inside the task, so a true value shows that case 13 runs the task
        // while holding SharedLock.lock.
        TaskRunner(Runnable { held = Thread.holdsLock(SharedLock.lock) }, 13).run()
        assertTrue(held)
    }

    @Test
    fun handOffsReachTheMemberTheyCall() {
        val calls = mutableListOf<String>()
        // Cases 12, 14, 17 and 20 each call one overridable member, in that order; the platform
        // view call passes false.
        TaskRunner(object : e_2() { override fun e() { calls.add("time picker") } }, 12).run()
        TaskRunner(object : s_2() { override fun e(z: Boolean) { calls.add("platform view $z") } }, 14).run()
        TaskRunner(object : CarouselLayoutManager() { override fun M() { calls.add("carousel") } }, 17).run()
        // Case 20 reaches the loader's flutterJNI, whose lambda records the call.
        val loader = object : FlutterLoader { override val flutterJNI = FlutterJNI { calls.add("font manager") } }
        TaskRunner(EngineInit(loader), 20).run()
        assertEquals(listOf("time picker", "platform view false", "carousel", "font manager"), calls)
    }
}
