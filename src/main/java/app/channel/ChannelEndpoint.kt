package app.channel

import app.codec.MessageCodec

// The method channel named [name]; its replies are encoded with [codec].
class ChannelEndpoint(val name: String, val codec: MessageCodec)
