package app.jobs

import app.work.QueuedTask

// Tasks waiting to run in order; none runs while [blockingTask] is set.
class JobQueue {

    val pendingTasks = mutableListOf<QueuedTask>()

    var blockingTask: Any? = null

    fun isActive() = blockingTask != null || pendingTasks.isNotEmpty()
}
