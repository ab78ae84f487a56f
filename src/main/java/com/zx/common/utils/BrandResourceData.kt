package com.zx.common.utils

import android.text.TextUtils
import androidx.compose.ui.graphics.Color
import com.zx.base.utils.PrefUtils

/**
 * Backed by PrefUtils under the key "Brand_Data", so the value lasts across restarts.
 */
var resourceData by PrefUtils("Brand_Data", "")

/**
 * 将十六进制颜色值转换为 RGB 格式
 *
 * @param colorStr 十六进制颜色值
 * @return 转换后的 RGB 格式颜色值
 */
fun hexToRgb(colorStr: String): Color {
    // An empty string gives opaque black without any parsing.
    if (TextUtils.isEmpty(colorStr)) {
        return Color(0xFF000000)
    }
    // 提取红、绿、蓝，并将它们转换为十进制
    val red = colorStr.substring(1, 3).toInt(16)
    val green = colorStr.substring(3, 5).toInt(16)
    val blue = colorStr.substring(5, 7).toInt(16)

    // Expects "#RRGGBB", so "#FF8800" gives 255, 136, 0, always opaque, and characters after the
    // seventh are ignored.
    return Color(red, green, blue)
}
