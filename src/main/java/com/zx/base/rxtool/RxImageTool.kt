package com.zx.base.rxtool

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object RxImageTool {
    /** Decodes encoded image bytes (PNG, JPEG...); null for empty or undecodable bytes. */
    @JvmStatic
    fun bytes2Bitmap(bytes: ByteArray): Bitmap? =
        if (bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
