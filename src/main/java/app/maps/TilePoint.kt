/*
 * Serializable tile coordinates, so MessageCodec can encode them inside channel requests.
 */
package app.maps

import java.io.Serializable

data class TilePoint(val x: Int, val y: Int) : Serializable
