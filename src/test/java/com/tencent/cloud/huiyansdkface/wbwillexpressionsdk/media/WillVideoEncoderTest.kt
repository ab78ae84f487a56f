package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media

import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.EncodeFrameTask
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.PreviewFrameHandler
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.StartEncodingCallable
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.executor.ExecutorHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

/**
 * The will page's recording as PreviewFrameHandler drives it: microphone PCM (bytes 0x7A) and
 * preview frames (Y bytes 5, which the pass-through video codec hands on as an IDR NAL unit) into
 * WillVideoEncoder, on codecs that copy their input to their output.
 */
@RunWith(RobolectricTestRunner::class)
class WillVideoEncoderTest {
    private val width = 64
    private val height = 48
    private val reads = AtomicInteger()
    @Volatile private var reported: File? = null
    private val handler = PreviewFrameHandler()

    @Before
    fun setUp() {
        // A pass-through codec: each output is a copy of its input, so the marker bytes reach the
        // file.
        val copy = ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) }
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", copy)
        // Also entered in the codec list below, so a lookup for a video/avc encoder finds it by
        // name.
        ShadowMediaCodec.addEncoder("test.avc.encoder", copy)
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                    .setMediaFormat(MediaFormat.createVideoFormat("video/avc", width, height))
                    .setColorFormats(intArrayOf(21)).build()
            ).build()
        )
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // 10 ms per read, so the microphone thread paces like a real one instead of
                // spinning.
                Thread.sleep(10)
                // 0x7A marks audio, so the file can be searched for it.
                audioData.fill(0x7A, offsetInBytes, offsetInBytes + sizeInBytes)
                reads.incrementAndGet()
                return sizeInBytes
            }
        })
        // Fixed rotation settings, so the frames are handled the same way on every run.
        Param.setRolateInfo("0")
        RotateSetting.setRotate(1)
        handler.encodeConfig.width = width
        handler.encodeConfig.height = height
        // A fresh temp file per test, so one test's output is never read by another.
        handler.outputPath = File.createTempFile("will", ".mp4").path
        handler.videoEncoder = WillVideoEncoder { reported = it }
        // As RecordStartCallback sets it once the start has succeeded.
        handler.recordingVideo = true
    }

    @After
    fun tearDown() {
        // Ends the microphone thread, whatever state the test left the recording in.
        handler.videoEncoder.stopAudioRecord()
        ShadowAudioRecord.clearSource()
        // Codecs and the audio source are static shadow state; cleared so none of it carries into
        // the next test.
        ShadowMediaCodec.clearCodecs()
    }

    /** A preview frame as WbFaceWillImpl.onPreviewFrame hands it on: queued, then encoded on the encode thread. */
    private fun previewFrame() {
        val encoder = handler.videoEncoder
        // A 4:2:0 frame: 64×48 = 3072 luma bytes of 5 plus 1536 chroma bytes of 0x80, 4608 in all.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 5 else 0x80.toByte() }
        // Queued first, then the task runs on the shared executor, the order the preview uses.
        encoder.videoFrameQueue.add(encoder.EncodeFrame(System.nanoTime(), frame))
        ExecutorHelper.execute(EncodeFrameTask(handler))
    }

    /** The end of the answer as WillFragment.answerEnded makes it. */
    private fun stop() {
        handler.stopRecording()
        // Both calls, in this order, as the end of an answer makes them.
        handler.cancelRecording()
    }

    private fun await(done: () -> Boolean) {
        // Encoding runs on other threads; the wait is bounded at 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    @Test
    fun speechBeforeTheFirstFrameIsRecordedOnceTheVideoStarts() {
        assertEquals(true, StartEncodingCallable(handler).call())
        // More reads than the audio codec has input buffers (10), all before the first frame.
        await { reads.get() > 20 && handler.videoEncoder.audioFrameQueue.isEmpty() }
        repeat(10) {
            previewFrame()
            Thread.sleep(30)
        }
        stop()
        await { reported != null }

        val bytes = reported!!.readBytes()
        // Each marker byte shows its track reached the file.
        assertTrue("video", bytes.contains(5))
        assertTrue("audio", bytes.contains(0x7A))
    }

    @Test
    fun aStopBeforeTheVideoTrackEndsWithoutReportingAFile() {
        assertEquals(true, StartEncodingCallable(handler).call())
        // The first frame has gone into the video codec, which has put out nothing yet.
        handler.videoEncoder.videoStartNanos = System.nanoTime()
        // The audio track is added and waits there for the video track.
        await {
            Thread.getAllStackTraces().any { (thread, stack) ->
                thread.state == Thread.State.WAITING && stack.any { it.methodName == "addTrack" }
            }
        }
        stop()
        // release() has run to its end: the muxer is let go.
        await { handler.videoEncoder.muxer == null }

        // A stop before the video track began reports no file at all.
        assertNull(reported)
    }

    @Test
    fun anAudioCodecThatRefusesTheFormatFailsTheStart() {
        // Replaces the audio encoder with one that throws when configured.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(8192, 8192, object : ShadowMediaCodec.CodecConfig.Codec {
            override fun process(input: ByteBuffer, output: ByteBuffer) {}
            override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) =
                throw IllegalArgumentException("unsupported format")
        }))

        // The start reports false rather than throwing.
        assertEquals(false, StartEncodingCallable(handler).call())
    }
}
