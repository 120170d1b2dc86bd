package app.bridge

import app.channel.MethodResultWrapper

// Posted by MethodResultWrapper of kind 1, so the delegate's error runs on that handler's thread.
class ResultErrorTask(val wrapper: MethodResultWrapper,
                      val code: String?,
                      val message: String?,
                      val details: Any?,
                      val kind: Int) : Runnable {

    override fun run() {
        (wrapper.delegate as MethodResultWrapper).error(code, message, details)
    }
}
