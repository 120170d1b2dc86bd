/*
 * Checks two uses of MethodResultWrapper: one that wraps a direct wrapper and defers its results
 * to the main looper, and one for restoration that stores data only on success. Replies arrive
 * through a BinaryReply that decodes each buffer back with the same codec.
 */
package app.channel

import app.codec.CodecFactory
import app.common.ObjectHolder
import app.messaging.BinaryReply
import app.restoration.RestorationState
import android.os.Looper.getMainLooper
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MethodResultWrapperTest {

    private val codec = CodecFactory.codec()
    private val replies = mutableListOf<Any?>()
    /**
     * The kind 0 wrapper is expected to encode each result with the endpoint's codec and hand it
     * to this reply, which records the decoded value.
     */
    private val direct = MethodResultWrapper(0, ObjectHolder(ChannelEndpoint("methods", codec)),
        BinaryReply { replies.add(codec.decodeMessage(it)) })

    @Test
    fun mainThreadResultsArriveEncodedAfterTheLooperRuns() {
        val main = MethodResultWrapper(direct)
        main.success("done")
        main.error("E1", "failed", 7)
        main.notImplemented()
        // Nothing arrives before the main looper runs. After that, a success is a one-element
        // list, an error a three-element list, and notImplemented a null.
        assertEquals(emptyList<Any?>(), replies)
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(listOf("done"), listOf("E1", "failed", 7), null), replies)
    }

    @Test
    fun restorationKeepsDataOnSuccessAndOnlyLogsErrors() {
        val state = RestorationState()
        val data = byteArrayOf(1, 2)
        val result = MethodResultWrapper(2, state, data)
        result.error("E1", "failed", null)
        result.notImplemented()
        assertNull(state.pendingData)
        assertEquals("Error E1 while sending restoration data to framework: failed",
            ShadowLog.getLogsForTag("RestorationChannel").single().msg)
        result.success(null)
        assertSame(data, state.pendingData)
    }
}
