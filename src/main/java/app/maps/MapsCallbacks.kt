package app.maps

import app.messaging.BinaryMessenger

// The maps callback API; [channelSuffix] tells its channels apart.
class MapsCallbacks(val messenger: BinaryMessenger, val channelSuffix: String)
