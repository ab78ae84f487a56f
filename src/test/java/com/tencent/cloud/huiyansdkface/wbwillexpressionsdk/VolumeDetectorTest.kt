/*
 * Feeds a silent PCM buffer and then a loud one through PreviewFrameHandler's audio callback. The
 * detector is wired to the handler's detectListener, and the test checks that the level listener
 * hears mute first and then not mute.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.PreviewFrameHandler
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.VolumeDetector
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.RecordCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PCM buffers go in the way the microphone's do: through PreviewFrameHandler.audioDataCallback. */
@RunWith(RobolectricTestRunner::class)
class VolumeDetectorTest {

    @Test
    fun silentPcmIsMuteAndLoudPcmIsNot() {
        val mutes = mutableListOf<Boolean>()
        val handler = PreviewFrameHandler()
        // Only mute changes are recorded; the finish and decibel callbacks are ignored.
        handler.levelListener = object : RecordCallback {
            override fun onMuteChanged(mute: Boolean) { mutes += mute }
            override fun onDetectFinished(state: Int) {}
            override fun onDecibelChanged(decibel: Double) {}
        }
        handler.detector = VolumeDetector(18.0, 0, 60_000, true, handler.detectListener)
        // The handler's running state and the detector's start time are set by hand here, not
        // through a start call.
        handler.detector.startTime = System.currentTimeMillis()
        handler.running = true

        // All-zero bytes are silence, because every 16-bit sample is 0.
        val silent = ByteArray(2048)
        // 16-bit little-endian samples alternating +10000 / -10000.
        val loud = ByteArray(2048) { i -> if (i % 2 == 0) 0x10 else if (i % 4 == 1) 0x27 else 0xD8.toByte() }
        // Both buffers go in on the test thread, one after the other, so the order of the recorded
        // list follows the order of the input.
        handler.audioDataCallback.onAudioData(silent)
        handler.audioDataCallback.onAudioData(loud)

        assertEquals(listOf(true, false), mutes)
    }
}
