/*
 * A named event with any data, as delivered to an EventSink.
 */
package app.events

class EventMessage(val name: String, val data: Any?)
