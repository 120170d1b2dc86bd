/*
 * Gets the outcome of a font load: a ChannelResource with metadata, or the Throwable on failure.
 */
package app.emoji

import app.channel.ChannelResource

interface LoaderCallback {
    fun onLoaded(metadata: ChannelResource)

    fun onFailed(throwable: Throwable)
}
