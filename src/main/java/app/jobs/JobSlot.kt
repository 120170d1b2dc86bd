package app.jobs

// A slot for jobs of [queue]; [onReady] runs once a session is attached.
class JobSlot(val queue: JobQueue, val onReady: Runnable) {
    var session: JobSession? = null
}
