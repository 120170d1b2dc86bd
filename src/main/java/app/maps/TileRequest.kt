package app.maps

import app.channel.TileOverlaySource

// A request for one tile of [source] at [zoom]; [tile] is the answer, null when there is none.
class TileRequest(val source: TileOverlaySource, val zoom: Int) {
    var tile: Any? = null
}
