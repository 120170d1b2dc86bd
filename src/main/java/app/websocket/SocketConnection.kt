package app.websocket

import app.plugin.EventForwarder

// A websocket connection whose errors go to [listener].
class SocketConnection(val listener: EventForwarder) {

    fun reportError(message: String, code: String?, e: Exception) {
        listener.emit("onError", mapOf("message" to message, "code" to code, "error" to e.toString()))
    }
}
