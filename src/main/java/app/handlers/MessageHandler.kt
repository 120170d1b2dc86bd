package app.handlers

import android.os.Handler
import android.os.Looper

// Hands its messages to the caller's [callback].
class MessageHandler(looper: Looper, callback: Handler.Callback) : Handler(looper, callback)
