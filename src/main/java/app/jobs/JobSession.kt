/*
 * A session with an owner slot, an onStart action and a key, which is exposed read-only through
 * key().
 */
package app.jobs

class JobSession(val owner: JobSlot?, val onStart: Runnable, private val key: Any?) {
    fun key() = key
}
