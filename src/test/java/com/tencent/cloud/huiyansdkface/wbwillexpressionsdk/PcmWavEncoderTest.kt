/*
 * Checks that PcmWavEncoder puts raw PCM behind a 44-byte WAV header. The test sets the encoder's
 * PCM buffer directly, decodes the Base64 output, and reads each header field little-endian at its
 * fixed offset.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk

import android.util.Base64
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.AudioConfig
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.PcmWavEncoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class PcmWavEncoderTest {

    @Test
    fun wavHeaderMatchesItsPcm() {
        // A non-constant byte pattern, so the payload comparison at the end would catch a shift or
        // a truncation.
        val pcm = ByteArray(1000) { (it * 7).toByte() }
        val encoder = PcmWavEncoder(AudioConfig(16000))
        encoder.pcmBuffer = ByteArrayOutputStream().apply { write(pcm) }

        val wav = Base64.decode(encoder.toBase64Wav(), Base64.NO_WRAP)
        val b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)

        assertEquals("RIFF", String(wav, 0, 4))
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus 1000 data
        // bytes gives 1036.
        assertEquals("RIFF size", 36 + pcm.size, b.getInt(4))
        assertEquals("WAVEfmt ", String(wav, 8, 8))
        assertEquals(16, b.getInt(16))
        assertEquals("PCM", 1, b.getShort(20).toInt())
        assertEquals("channels", 1, b.getShort(22).toInt())
        assertEquals(16000, b.getInt(24))
        // Byte rate is the sample rate times 2 bytes per mono 16-bit sample: 16000 * 2 = 32000.
        assertEquals("byte rate", 16000 * 2, b.getInt(28))
        assertEquals("block align", 2, b.getShort(32).toInt())
        assertEquals("bits", 16, b.getShort(34).toInt())
        assertEquals("data", String(wav, 36, 4))
        assertEquals(pcm.size, b.getInt(40))
        assertArrayEquals(pcm, wav.copyOfRange(44, wav.size))
    }
}
