/*
 * Receives boolean state changes from a StateSource and answers a readiness query for it.
 */
package callback

interface StateCallback {
    fun onStateChanged(source: StateSource?, state: Boolean)

    fun isReady(source: StateSource?): Boolean
}
