/*
 * Completes a method call in a way chosen by kind. Kind 0 encodes the outcome with the codec of
 * the ChannelEndpoint held in owner and sends the bytes through the BinaryReply in delegate. Kind
 * 1 posts the outcome to the Handler in owner, so the MethodResultWrapper in delegate receives it
 * on that handler's thread, through DispatchTask case 4 for success and TaskRunner case 9 for
 * notImplemented. Any other kind stores the ByteArray given as delegate into the pendingData of
 * the RestorationState owner on success.
 */
package app.channel

import app.bridge.ResultErrorTask
import app.common.ObjectHolder
import app.dispatch.DispatchTask
import app.messaging.BinaryReply
import app.restoration.RestorationState
import app.tasks.TaskRunner
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * owner and delegate are untyped, and each call casts them according to kind, so a wrapper whose
 * values do not match its kind fails with ClassCastException on its first call.
 */
class MethodResultWrapper(val kind: Int,
                          val owner: Any?,
                          val delegate: Any?) :
    MethodResult {

    // Hands every call on to [method] on the main thread.
    constructor(method: MethodResultWrapper) :
            this(1,
                Handler(Looper.getMainLooper()), method)

    override fun success(result: Any?) {

        when (kind) {
            0 -> {

                (delegate as BinaryReply).reply(
                    ((owner as ObjectHolder).value as ChannelEndpoint).codec.encodeSuccess(
                        result
                    ))

            }
            1 -> {
                
                (owner as Handler).post(DispatchTask(
                    taskcase = 4, this, result))

            }
            else -> {

                (owner as RestorationState).pendingData = delegate as ByteArray?

            }
        }
    }

    override fun notImplemented() {
        when (kind) {
            0 -> {
                (delegate as BinaryReply).reply(null)
            }
            1 -> {
                (owner as Handler).post(TaskRunner(taskobj = this, caseid = 9))
            }
            else -> {
            }
        }
    }

    override fun error(code: String?, message: String?, details: Any?) {
        when(kind){
            0 -> {
                (delegate as BinaryReply).reply(((owner as ObjectHolder).value as ChannelEndpoint).codec.encodeError(code,
                    message, details
                ))
            }
            1 -> {
                (owner as Handler).post(ResultErrorTask(this, code,
                    message, details, 1))
            }
            else -> {
                // For kinds other than 0 and 1, an error is only logged and notImplemented does
                // nothing, so neither changes pendingData.
                Log.e(
                    "RestorationChannel",
                    "Error " + code + " while sending restoration data to framework: " + message
                )
            }
        }
    }

}
