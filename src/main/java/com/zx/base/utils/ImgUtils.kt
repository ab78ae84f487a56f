/*
 * Resolves a folder for saved pictures and saves bitmaps to the album. getPath uses the app's
 * pictures folder on Android 10 and later, or a brand-chosen DCIM folder before that, creating it
 * first. saveImageToGallery saves on the IO dispatcher and reports success on the main dispatcher.
 */
package com.zx.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * 截图相关
 */
object ImgUtils {

    //读写需要安卓授权

    //外部存储
    val baseFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path + "/JH_"


    //获取图片保存路径
    fun getPath(context: Context): String {
        var path: String
        // Android 10 and later use the app-specific directory; older versions build a shared DCIM
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //保存的确定路径
            val pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            path = pictures?.absolutePath ?: ""
        } else {
            //自定义
            path = when {
                "Xiaomi".contentEquals(Build.BRAND, true) -> { //小米
                    Environment.getExternalStorageDirectory().path + "/DCIM/Camera/"
                }
                "HUAWEI".contentEquals(Build.BRAND, true) -> { //华为
                    Environment.getExternalStorageDirectory().path + "/DCIM/Camera/"
                }
                "HONOR".contentEquals(Build.BRAND, true) -> { // 荣耀
                    Environment.getExternalStorageDirectory().path + "/DCIM/Camera/"
                }
                "OPPO".contentEquals(Build.BRAND, true) -> { // OPPO
                    Environment.getExternalStorageDirectory().path + "/DCIM/Camera/"
                }
                "vivo".contentEquals(Build.BRAND, true) -> { //vivo
                    Environment.getExternalStorageDirectory().path + "/DCIM/Camera/"
                }
                "samsung".contentEquals(Build.BRAND, true) -> {  //三星
                    Environment.getExternalStorageDirectory().path + "/DCIM/Camera/"
                }
                else -> {
                    // Brands not matched above get the DCIM root instead of its Camera subfolder,
                    // and the matching ignores case.
                    Environment.getExternalStorageDirectory().path + "/DCIM/"
                }
            }
        }
        val file = File(path)
        // The mkdirs result is ignored, so the path is returned even if the folder could not be
        // created.
        file.mkdirs() //不存在创建
        return path
    }

    suspend fun saveImageToGallery(context: Context, bmp: Bitmap, back: (Boolean) -> Unit) = withContext(Dispatchers.IO) {
        // The callback gets true only when saveToAlbum returns a URI. An IOException reports
        // false, and any other exception propagates to the caller.
        try {

            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val uri = bmp.saveToAlbum(context, fileName)
            withContext(Dispatchers.Main) {
                back(uri != null)
            }

        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                back(false)
            }
        }
    }
}
