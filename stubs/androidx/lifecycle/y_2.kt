// Stand-in for the process lifecycle owner: g started and h resumed counters, i pause sent,
// j stop sent, l its registry.
package androidx.lifecycle

class y_2 {
    var g = 0
    var h = 0
    var i = false
    var j = false
    val l = Registry()

    // Stand-in for the lifecycle registry: keeps the events it was given.
    class Registry {
        val events = mutableListOf<Lifecycle.Event>()

        fun e(event: Lifecycle.Event) {
            events.add(event)
        }
    }
}
