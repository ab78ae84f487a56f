/*
 * Creates a place for a camera photo to be written and returns it as a uri. Below Android 10 that
 * is a timestamp-named file in the app's external Pictures directory. From Android 10 on it is a
 * new MediaStore image row. The object keeps no state, so its methods can be called in any order.
 */
package com.zx.base.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.os.EnvironmentCompat
import com.blankj.utilcode.util.UriUtils
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtils {
    //设置图片uri
    fun createURI(context: Context): Uri? {
        val uri: Uri?
        var file: File? = null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                // An IOException leaves file null, so the method returns null instead of throwing.
                file = createImageFile(context)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            uri = if (file != null) UriUtils.file2Uri(file) else null
        } else {
            uri = createImageUri(context)
        }
        return uri
    }

    // A file or content uri (such as one from createImageUri) gives its file, or a copy in the cache
    // when the provider does not name one.
    fun uriToFileApiQ(context: Context, uri: Uri): File {
        return UriUtils.uri2File(uri)
    }

    // 图片保存在应用专属目录
    @Throws(IOException::class)
    fun createImageFile(context: Context): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
            Date()
        )
        val storageDir =
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        if (!storageDir.exists()) {
            storageDir.mkdir()
        }
        // The name has no extension and second resolution, so two calls in the same second give
        // the same path.
        val image = File(storageDir, timeStamp)
        val state = EnvironmentCompat.getStorageState(image)
        // Any other state, such as a removed or read-only volume, yields null.
        return if (state == Environment.MEDIA_MOUNTED) {
            image
        } else null
    }


    // 图片保存在公共目录
    fun createImage(context: Context): File {
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Only builds the path; nothing is created on disk.
        return File(storageDir.path + "/YZX_" + System.currentTimeMillis() + ".jpg")
    }

    /**
     * 创建一条图片地址uri,用于保存拍照后的照片 Android 10以后使用这种方法
     *
     * @param context 应用上下文
     * @return 图片的uri
     */
    fun createImageUri(context: Context): Uri? {
        val state = Environment.getExternalStorageState()
        val contentValues = ContentValues()
        return if (state == Environment.MEDIA_MOUNTED) {
            // The ContentValues are empty, so the provider chooses the row's name and type.
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            context.contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues)
        }
    }


}
