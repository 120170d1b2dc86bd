package app.tasks

import app.bridge.PrintJobWatcher
import app.channel.ChannelResource
import app.channel.MethodResult
import app.codec.CodecFactory
import app.common.ObjectHolder
import app.dispatch.DispatchTask
import app.jobs.JobQueue
import app.messaging.BinaryMessenger
import app.messaging.SerialTaskQueue
import app.plugin.EventForwarder
import app.subscription.ChannelSubscription
import app.work.QueuedTask
import android.os.Looper.getMainLooper
import android.print.PrintJob
import android.print.PrintJobInfo
import android.print.PrintManager
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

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

    @Test
    fun printJobIsWatchedUntilItEnds() {
        val reports = mutableListOf<Any?>()
        val result = object : MethodResult {
            override fun success(result: Any?) { reports.add(result) }
            override fun error(code: String?, message: String?, details: Any?) {}
            override fun notImplemented() {}
        }
        fun watcher(state: Int?) = PrintJobWatcher(ObjectHolder(result), state?.let {
            val info = ReflectionHelpers.callConstructor(PrintJobInfo::class.java)
            info.setState(it)
            ReflectionHelpers.callConstructor(PrintJob::class.java, ClassParameter.from(PrintJobInfo::class.java, info),
                ClassParameter.from(PrintManager::class.java, null))
        })
        for (watched in listOf(watcher(PrintJobInfo.STATE_COMPLETED), watcher(null))) {
            val thread = Thread(TaskRunner(watched, 8)).apply { start() }
            while (thread.isAlive) {
                shadowOf(getMainLooper()).idle()
                thread.join(10)
            }
            assertNull(watched.printJob)
        }
        val more = booleanArrayOf(true)
        DispatchTask(2, watcher(PrintJobInfo.STATE_CANCELED), more).run()
        DispatchTask(3, watcher(null), Exception("Timeout waiting for the job to finish")).run()
        assertEquals(listOf(mapOf("completed" to true, "error" to null), mapOf("completed" to false, "error" to "Unable to print"),
            mapOf("completed" to false, "error" to null),
            mapOf("completed" to false, "error" to "Timeout waiting for the job to finish")), reports)
        assertEquals(false, more[0])
    }

    @Test
    fun jobQueueRunsInOrderUntilATaskBlocksAndKeepsOneThatThrows() {
        val ran = mutableListOf<Int>()
        val queue = JobQueue()
        queue.pendingTasks.addAll(listOf(QueuedTask { ran.add(1) }, QueuedTask { ran.add(2); queue.blockingTask = 2 },
            QueuedTask { ran.add(3) }))
        TaskRunner(queue, 15).run()
        assertEquals(listOf(1, 2), ran)
        val failing = QueuedTask { throw IllegalStateException() }
        queue.pendingTasks.add(0, failing)
        queue.blockingTask = null
        assertThrows(IllegalStateException::class.java) { TaskRunner(queue, 15).run() }
        assertEquals(failing, queue.pendingTasks[0])
    }

    @Test
    fun streamIsDrainedToItsEnd() {
        val stream = "rest".byteInputStream()
        TaskRunner(stream, 16).run()
        assertEquals(0, stream.available())
    }

    @Test
    fun serialQueueRunsTasksOneAtATimeInOrder() {
        val queue = SerialTaskQueue(Executors.newFixedThreadPool(4))
        val order = Collections.synchronizedList(mutableListOf<Int>())
        val running = AtomicInteger()
        val done = CountDownLatch(20)
        for (n in 0 until 20) {
            queue.execute {
                order.add(running.incrementAndGet())
                order.add(n)
                Thread.sleep(1)
                running.decrementAndGet()
                done.countDown()
                if (n == 5) throw IllegalStateException("task 5")
            }
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals((0 until 20).flatMap { listOf(1, it) }, order)
    }
}
