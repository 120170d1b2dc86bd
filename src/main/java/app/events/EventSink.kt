package app.events

// The caller's receiver of event messages.
fun interface EventSink {
    fun deliver(message: EventMessage)
}
