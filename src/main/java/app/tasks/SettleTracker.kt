/*
 * Coalesces settle requests, so that repeated calls post a single step task to the main looper.
 */
package app.tasks

import android.os.Handler
import android.os.Looper
import com.google.android.material.sidesheet.SideSheetBehavior

// Steps [behavior]'s settling toward [targetState] on the main thread.
class SettleTracker(val behavior: SideSheetBehavior<*>) {

    var runnablePosted = false

    var targetState = 0

    fun settleTo(state: Int) {
        targetState = state
        // While runnablePosted is true, later calls only replace targetState, so the posted task
        // reads the latest target.
        if (!runnablePosted) {
            runnablePosted = true
            Handler(Looper.getMainLooper()).post(TaskRunner(taskobj = this, caseid = 0))
        }
    }
}
