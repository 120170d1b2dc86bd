package app.common

import app.bridge.PrintJobWatcher
import app.channel.MethodResult

// Holds one value: a toast to show, a channel endpoint, or the MethodResult a print job reports to.
class ObjectHolder(var value: Any?) {

    fun reportResult(job: PrintJobWatcher, completed: Boolean, error: String?) {
        (value as MethodResult).success(mapOf("completed" to completed, "error" to error))
    }
}
