package app.messaging

import app.tasks.TaskRunner
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

// Runs the tasks given to it on [executor] one at a time, in order.
class SerialTaskQueue(val executor: Executor) : Executor {

    val queue = ConcurrentLinkedQueue<Runnable>()

    val running = AtomicBoolean(false)

    override fun execute(task: Runnable) {
        queue.add(task)
        executor.execute(TaskRunner(taskobj = this, caseid = 18))
    }
}
