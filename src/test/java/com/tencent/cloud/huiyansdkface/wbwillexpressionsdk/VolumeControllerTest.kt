/*
 * Checks that VolumeController reports full music volume as exactly 1 while the default locale is
 * German, a locale that writes decimals with a comma.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk

import android.media.AudioManager
import androidx.test.core.app.ApplicationProvider
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.VolumeController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class VolumeControllerTest {

    @Test
    fun volumeIsReadOnAPhoneSetToGerman() {
        val saved = Locale.getDefault()
        // Locale.setDefault is process-wide, so the finally block restores it for the tests that
        // follow.
        Locale.setDefault(Locale.GERMANY)
        try {
            val controller = VolumeController(ApplicationProvider.getApplicationContext())
            val max = controller.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Setting the stream to its own maximum makes the expected ratio exactly 1, compared
            // with zero tolerance.
            controller.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0)
            assertEquals(1f, controller.getVolumePercent(), 0f)
        } finally {
            Locale.setDefault(saved)
        }
    }
}
