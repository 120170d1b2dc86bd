package app.jobs

import app.tasks.TaskRunner

// The slots waiting and active, and the slots by key.
class JobRegistry {

    val waitingSlots = HashSet<JobSlot>()

    val activeSlots = HashSet<JobSlot>()

    val slotsByKey = HashMap<Any?, JobSlot>()

    // Runs the pending tasks of the slot's queue.
    fun dispatch(slot: JobSlot) {
        TaskRunner(taskobj = slot.queue, caseid = 15).run()
    }
}
