/*
 * QR helper built on the zbar library. It turns color resources into color ints, builds scanner
 * settings and renders QR bitmaps. Scanner settings are fixed except for the title, frame type and
 * description text. Bitmap creation picks one of four QRUtils calls, depending on whether a logo
 * and a size were given.
 */
package com.zx.lib_web.utils

import android.graphics.Bitmap
import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

import cn.bertsir.zbar.QrConfig
import cn.bertsir.zbar.utils.QRUtils

import com.zx.base.BaseApp

/**
 * 二维码配置
 */
object QRManager {
    /**
     * 格式化颜色
     */
    @ColorInt
    fun formatColorResId(@ColorRes colorRes: Int): Int = BaseApp.appContext.resources.getColor(colorRes)

    /**
     * 创建二维码配置
     */
    @JvmStatic
    fun createQrConfig(title: String, scanViewType: Int, scanDesc: String): QrConfig {
        //配置扫描参数
        return QrConfig.Builder()
            .setDesText(scanDesc)//扫描框下文字
            .setCornerColor(Color.parseColor("#3C3C3C"))//扫描框的颜色
            .setLineColor(Color.parseColor("#3C3C3C"))
            .setLineSpeed(3000)//扫描线速度
            .setScanType(QrConfig.TYPE_BARCODE)//扫码类型（条形码或二维码）
            .setScanViewType(scanViewType)//扫描框类型（矩形或圆形）
            .setPlaySound(true)//是否扫描成功后响铃
            .setIsOnlyCenter(true)//是否只识别框中内容(默认为全屏识别)
            .setTitleText(title)//设置Tilte文字
            .setAutoZoom(false)
            .create()
    }

    /**
     * 生成二维码
     */
    fun createQrBitmap(content: String, width: Int = 0, height: Int = 0, logo: Bitmap? = null): Bitmap? {
        val qrUtils: QRUtils = QRUtils.getInstance()
        // Width and height must both be zero or both be non-zero. A mix such as width 300 and
        // height 0 matches no branch and returns null.
        return when {
            (logo == null && width == 0 && height == 0) -> qrUtils.createQRCode(content)
            (logo == null && width != 0 && height != 0) -> qrUtils.createQRCode(content, width, height)
            (logo != null && width == 0 && height == 0) -> qrUtils.createQRCodeAddLogo(content, logo)
            (logo != null && width != 0 && height != 0) -> qrUtils.createQRCodeAddLogo(content, width, height, logo)
            else -> null
        }
    }
}
