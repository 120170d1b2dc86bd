package app.subscription

// A subscription to the channel [name]; its events go to [listener].
class ChannelSubscription(val name: String, val listener: Any?)
