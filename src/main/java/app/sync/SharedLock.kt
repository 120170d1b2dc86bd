/*
 * A single shared monitor; TaskRunner case 13 runs its task while holding it.
 */
package app.sync

object SharedLock {
    val lock = Any()
}
