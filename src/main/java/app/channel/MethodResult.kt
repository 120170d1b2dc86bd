package app.channel

// The answer to one method call.
interface MethodResult {
    fun success(result: Any?)

    fun error(code: String?, message: String?, details: Any?)

    fun notImplemented()
}
