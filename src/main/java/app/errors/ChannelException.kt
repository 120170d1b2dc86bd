/*
 * An exception carrying a channel error's text; ChannelReply builds it from replies.
 */
package app.errors

class ChannelException(message: String?) : Exception(message)
