/*
 * Wraps a Runnable that waits in a JobQueue's pendingTasks list.
 */
package app.work

class QueuedTask(val runnable: Runnable)
