// Stand-in for the zbar scanner SDK (cn.bertsir.zbar, not served): QR code images drawn with
// ZXing's encoder, optionally with a logo in the middle.
package cn.bertsir.zbar.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class QRUtils private constructor() {

    fun createQRCode(content: String): Bitmap = createQRCode(content, DEFAULT_SIZE, DEFAULT_SIZE)

    fun createQRCode(content: String, width: Int, height: Int): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1,
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height) { i -> if (matrix[i % width, i / width]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    fun createQRCodeAddLogo(content: String, logo: Bitmap): Bitmap =
        createQRCodeAddLogo(content, DEFAULT_SIZE, DEFAULT_SIZE, logo)

    /** The logo covers the middle fifth, which the highest error correction level still reads. */
    fun createQRCodeAddLogo(content: String, width: Int, height: Int, logo: Bitmap): Bitmap {
        val code = createQRCode(content, width, height).copy(Bitmap.Config.ARGB_8888, true)
        val w = width / 5
        val h = height / 5
        Canvas(code).drawBitmap(logo, null, Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null)
        return code
    }

    companion object {
        private const val DEFAULT_SIZE = 500
        private val instance = QRUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
