/*
 * Runs one of many unrelated small jobs on taskobj, picked by caseid, mostly as tasks posted to a
 * Handler or an executor. Case 9 finishes the notImplemented call of a kind 1 MethodResultWrapper
 * on the handler's thread. Case 8 sleeps between posts to the main looper that drive DispatchTask
 * cases 2 and 3, so running it on the main thread would block those checks until it times out.
 * Case 18 resubmits itself to drain a SerialTaskQueue one task at a time. Case 7 loads a font and
 * its metadata and reports to a callback read under the loader's lock.
 */
package app.tasks

import app.bridge.PrintJobWatcher
import app.buffers.BufferMapper
import app.channel.ChannelResource
import app.channel.MethodResultWrapper
import app.common.ObjectHolder
import app.dispatch.DispatchTask
import app.emoji.FontMetadataLoader
import app.engine.EngineInit
import app.fonts.FontEntry
import app.handlers.MessageHandler
import app.jobs.JobQueue
import app.messaging.SerialTaskQueue
import app.plugin.EventForwarder
import app.subscription.ChannelSubscription
import app.sync.SharedLock
import app.textfield.DropdownIconController
import app.textfield.EndIconController
import app.typeface.TypefaceSupport
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.provider.FontsContract
import android.support.v4.media.session.a_2
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.y_2
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import io.flutter.plugin.platform.s_2
import java.io.InputStream
import java.nio.MappedByteBuffer
import org.apache.tika.parser.external.ExternalParser

/**
 * Runnable whose work on [taskobj] is chosen by [caseid].
 **/
class TaskRunner(val taskobj: Any, val caseid: Int) : Runnable {

    override fun run() {
        // taskobj is cast to the type each branch expects, and any caseid outside 0 to 19 takes
        // the EngineInit branch.
        when(caseid){
            0 -> {
                this.taskobj as SettleTracker
                taskobj.runnablePosted = false
                val sheetBehavior = taskobj.behavior as SideSheetBehavior<*>
                val dragHelper = sheetBehavior.i
                // A null drag helper skips straight to the h check, so settleTo is called again
                // only while a helper exists and is still settling.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    taskobj.settleTo(taskobj.targetState)
                } else if (sheetBehavior.h == 2) {
                    sheetBehavior.r(taskobj.targetState)
                }
            }
            1 -> {
                val task = this.taskobj as EndIconController
                task.setIconActive(true)
            }
            2 -> {
                val task = this.taskobj as DropdownIconController
                // The icon and popupShown both follow the popup's state at the moment this runs,
                // so the two agree even if the popup changed after the task was posted.
                val isShowing = task.autoCompleteView.isPopupShowing()
                task.setIconChecked(isShowing)
                task.popupShown = isShowing
            }
            3 -> {
                (this.taskobj as TextInputLayout).j.requestLayout()
            }
            4 -> {
                // A null value in the holder is skipped without error.
                val toast = (this.taskobj as ObjectHolder).value as Toast?
                toast?.show()
            }
            5 -> {
                val q: MessageHandler = this.taskobj as MessageHandler
                q.sendEmptyMessage(1)
            }
            // Cases 5 and 6 do the same thing: each sends empty message 1 to the handler.
            6 -> {
                val q: MessageHandler = this.taskobj as MessageHandler
                q.sendEmptyMessage(1)
            }
            7 -> {
                this.taskobj as FontMetadataLoader

                // The task returns before any fetch when callback is null.
                synchronized(taskobj.lock) {
                    if (taskobj.callback == null) {
                        return
                    }
                }

                try {
                    val result: FontEntry = taskobj.fetchFont()
                    if (result.resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        // Only waits until the lock is free.
                        synchronized(taskobj.lock) {
                        }
                    }
                    // Any code other than OK, including the unavailable case handled just above,
                    // becomes an exception that the outer catch reports through onFailed.
                    if (result.resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                        throw RuntimeException("fetchFonts result is not OK. (${result.resultCode})")
                    }

                    val loaded: ChannelResource
                    try {
                        // The trace sections nest, and each beginSection is matched by an
                        // endSection in a finally block, so they stay balanced even when font
                        // creation or mapping throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context: Context = taskobj.context
                        val fonts = arrayOf(result)
                        Trace.beginSection(a_2.y("TypefaceCompat.createFromFontInfo"))
                        val typeface: Typeface?
                        try {
                            typeface = TypefaceSupport.impl.createFromFontInfo(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer: MappedByteBuffer? = BufferMapper.map(
                            taskobj.context, result.uri
                        )
                        // Both the typeface and the mapped buffer must exist, and either being
                        // null becomes a failure reported through onFailed.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            loaded = ChannelResource(typeface, a_2.k(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }

                    // The callback is read again under the lock instead of reusing the first
                    // check. If it is null by now, the loaded data is dropped, and cleanUp still
                    // runs.
                    synchronized(taskobj.lock) {
                        val f = taskobj.callback
                        if (f != null) {
                            f.onLoaded(loaded)
                        }
                    }
                    taskobj.cleanUp()
                } catch (t: Throwable) {
                    synchronized(taskobj.lock) {
                        val f = taskobj.callback
                        if (f != null) {
                            f.onFailed(t)
                        }
                    }
                    taskobj.cleanUp()
                }
            }
            8 -> {
                val watcher = this.taskobj as PrintJobWatcher
                // Checks the print job on the main thread every 200 ms until it has ended.
                try {
                    // finished is shared with the posted checks. DispatchTask case 2 clears
                    // element 0 once the job completes, is canceled or fails, and that ends this
                    // loop.
                    val finished = booleanArrayOf(true)
                    // The counter counts posted checks, not elapsed time. The 3000th post throws
                    // after 2999 sleeps of 200 ms, which is roughly 600 seconds.
                    var timeout = 3000
                    while (finished[0]) {
                        Handler(Looper.getMainLooper()).post(DispatchTask(2, watcher, finished))
                        timeout--
                        if (timeout <= 0) {
                            throw Exception("Timeout waiting for the job to finish")
                        }
                        if (finished[0]) {
                            Thread.sleep(200)
                        }
                    }
                } catch (e: Exception) {
                    // On timeout or interruption of the sleep, DispatchTask case 3 reports the
                    // outcome on the main thread with the exception's message.
                    Handler(Looper.getMainLooper()).post(DispatchTask(3, watcher, e))
                }
                // This runs after both a normal end and a timeout.
                watcher.printJob = null
            }
            // This is the handler-thread half of notImplemented for a kind 1 wrapper, and it
            // forwards the call to the wrapped result.
            9 -> {
                ((this.taskobj as MethodResultWrapper).delegate as MethodResultWrapper).notImplemented()
            }
            10 -> {

                val webChan = this.taskobj as ChannelSubscription
                val listener = webChan.listener
                val chanName = webChan.name
                // Channels whose name starts with "presence-" get no subscription_succeeded event
                // from this branch, while other channels get one with empty data.
                if (!chanName.startsWith("presence-")) {
                    (listener as EventForwarder).emit(
                        "onEvent",
                        mapOf(
                            "channelName" to chanName,
                            "eventName" to "pusher:subscription_succeeded",
                            "data" to emptyMap<String, String>()
                        )
                    )
                }

            }
            11 -> {
                val domain = this.taskobj as y_2
                val dispatcher = domain.l
                // ON_PAUSE is sent only when h is 0. ON_STOP needs g to be 0 and i to be true, and
                // this branch sets i when it sends ON_PAUSE.
                if (domain.h == 0) {
                    domain.i = true
                    dispatcher.e(Lifecycle.Event.ON_PAUSE)
                }
                if (domain.g == 0 && domain.i) {
                    dispatcher.e(Lifecycle.Event.ON_STOP)
                    domain.j = true
                }
            }
            12 -> {
                (this.taskobj as e_2).e()
            }
            13 -> {
                // The Runnable runs while holding SharedLock.lock, so it cannot overlap other code
                // synchronized on that same lock.
                runSafelyInternal()
            }
            14 -> {
                (this.taskobj as s_2).e(false)
            }
            15 -> {
                val task = this.taskobj as JobQueue
                val executableTasks = task.pendingTasks
                // Pending tasks run in order from the front until the list is empty or
                // blockingTask is set. Each entry is removed only after its runnable returns, so a
                // runnable that throws stays at index 0, and one that sets blockingTask stops the
                // loop with the next entry at the front.
                while (!executableTasks.isEmpty() && task.blockingTask == null) {
                    val currentRunnable = executableTasks[0].runnable
                    currentRunnable.run()
                    executableTasks.removeAt(0)
                }
            }
            16 -> {
                ExternalParser.a(this.taskobj as InputStream)
            }
            17 -> {
                (this.taskobj as CarouselLayoutManager).M()
            }
            18 -> {
                val details = this.taskobj as SerialTaskQueue
                val executor = details.executor
                val queue = details.queue
                val running = details.running
                // compareAndSet lets only one run drain at a time, and a run that loses returns at
                // once, leaving the queue to the winner. For example, with A and B queued, the
                // winning run polls A, then finds B waiting and submits a new run that polls B.
                if (running.compareAndSet(false, true)) {
                    try {
                        val task = queue.poll()
                        if (task != null) {
                            task.run()
                        }
                    } finally {
                        // running is released before the emptiness check, so the resubmitted run
                        // can win compareAndSet.
                        running.set(false)
                        if (!queue.isEmpty()) {
                            executor.execute(TaskRunner(taskobj = details, caseid = 18))
                        }
                    }
                }
            }
            19 -> {
                this.taskobj as View
                val imm = this.taskobj.context.getSystemService(InputMethodManager::class.java)
                imm.showSoftInput(this.taskobj, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> {
                (this.taskobj as EngineInit).loader.flutterJNI.prefetchDefaultFontManager()
            }
        }
    }

    /**
     * Case 13 is the only caller of this helper.
     */
    private fun runSafelyInternal() {
        this.taskobj as Runnable
        val lock: Any = SharedLock.lock
        synchronized(lock) { taskobj.run() }
    }
}
