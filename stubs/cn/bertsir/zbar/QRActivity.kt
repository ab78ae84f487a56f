// Stand-in for the zbar scanner SDK (cn.bertsir.zbar, not served): a camera preview whose frames
// are decoded with ZXing; the first code read goes back through QrManager and the screen closes.
package cn.bertsir.zbar

import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors

class QRActivity : ComponentActivity() {
    private val executor = Executors.newSingleThreadExecutor()
    private var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Of the config, this stub reads only the title, description and scan type. The corner and
        // line colours, line speed, sound and zoom settings are ignored, whereas the zbar
        // library's scan screen applies them.
        val config = QrManager.getInstance().config
        title = config.titleText
        val preview = PreviewView(this)
        val root = FrameLayout(this)
        root.addView(preview)
        root.addView(TextView(this).apply { text = config.desText; gravity = Gravity.CENTER },
            FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        setContentView(root)

        val reader = MultiFormatReader().apply { setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats(config.scanType))) }
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            val provider = future.get()
            val show = Preview.Builder().build().also { it.setSurfaceProvider(preview.surfaceProvider) }
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            analysis.setAnalyzer(executor) { image ->
                // Only the luminance plane is read; it is what the decoders work on.
                val plane = image.planes[0]
                val bytes = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
                val source = PlanarYUVLuminanceSource(bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
                val text = try {
                    reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
                } catch (e: NotFoundException) {
                    null
                } finally {
                    reader.reset()
                    image.close()
                }
                if (text != null) runOnUiThread { finishWith(text) }
            }
            try {
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, show, analysis)
            } catch (e: Exception) {
                // No usable camera: the screen stays with its text, and back closes it with no code sent.
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun finishWith(text: String) {
        if (done) return
        done = true
        QrManager.getInstance().deliver(text)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }

    private fun formats(scanType: Int): List<BarcodeFormat> {
        val qr = listOf(BarcodeFormat.QR_CODE)
        val bar = listOf(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF, BarcodeFormat.CODABAR)
        return when (scanType) {
            QrConfig.TYPE_QRCODE -> qr
            QrConfig.TYPE_BARCODE -> bar
            else -> qr + bar
        }
    }
}
