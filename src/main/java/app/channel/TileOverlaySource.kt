package app.channel

import app.maps.MapsCallbacks

// A tile overlay whose tiles are asked for over [callbackApi].
class TileOverlaySource(val callbackApi: MapsCallbacks, val tileOverlayId: String)
