// Stand-in for the Luban image compression library (top.zibin:Luban, not served): scales a large
// image down by powers of two and re-encodes it as JPEG through android.graphics.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

class Luban private constructor(private val context: Context) {
    private var ignoreKb = 100
    private var path: String? = null

    /** Files up to [kb] kilobytes are handed back unchanged. */
    fun ignoreBy(kb: Int) = apply { ignoreKb = kb }

    fun load(path: String) = apply { this.path = path }

    /** Compresses the loaded image and returns the resulting file (the source itself when small). */
    fun get(path: String): File {
        val source = File(this.path ?: path)
        if (!source.exists()) throw IOException("no such image: $source")
        if (source.length() <= ignoreKb * 1024L) return source
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        var sample = 1
        val longSide = maxOf(bounds.outWidth, bounds.outHeight)
        // Sample stays a power of two; a 4000-pixel long side gives 2, unlike Luban's own size
        // rules.
        while (longSide / (sample * 2) >= 1280) sample *= 2
        val bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("not an image: $source")
        val out = File(context.cacheDir, "luban_" + System.currentTimeMillis() + ".jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        bitmap.recycle()
        return out
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}
