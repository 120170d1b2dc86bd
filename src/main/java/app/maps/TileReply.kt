package app.maps

import android.util.Log

/**
 * Kind 0 logs an error and hands the value, or null after an error, on to the TileReply [target];
 * kind 1 gives the value to the TileRequest [target].
 */
class TileReply(val target: Any, val kind: Int) {

    fun success(value: Any?) {
        if (kind == 0) {
            (target as TileReply).success(value)
        } else {
            (target as TileRequest).tile = value
        }
    }

    fun error(e: Throwable) {
        Log.e("TileReply", "Can't get tile", e)
        success(null)
    }
}
