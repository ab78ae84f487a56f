package com.zx.base.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Writes the bitmap as a JPEG into the phone's album (Pictures, or ImgUtils.getPath before
 * Android 10) and returns its content Uri; null when the album refuses the entry.
 */
fun Bitmap.saveToAlbum(context: Context, fileName: String): Uri? {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        } else {
            put(MediaStore.Images.Media.DATA, File(ImgUtils.getPath(context), fileName).path)
        }
    }
    val resolver = context.contentResolver
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
    val out = resolver.openOutputStream(uri)
    if (out == null) {
        resolver.delete(uri, null, null)
        return null
    }
    out.use { compress(Bitmap.CompressFormat.JPEG, 100, it) }
    return uri
}
