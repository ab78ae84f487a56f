package com.zx.common.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.zx.common.R

/**
 * The app's text face (res/font/pingfang).
 */
val pingFangFamily = FontFamily(Font(R.font.pingfang))

/**
 * Material's type scale set in pingFangFamily.
 */
val typography = Typography().run {
    // The copy keeps each Material default's size, weight, line height and spacing, and replaces
    // only the font family.
    fun TextStyle.ping() = copy(fontFamily = pingFangFamily)
    // All fifteen roles are listed, and any role left out would keep the default font.
    Typography(
        displayLarge = displayLarge.ping(),
        displayMedium = displayMedium.ping(),
        displaySmall = displaySmall.ping(),
        headlineLarge = headlineLarge.ping(),
        headlineMedium = headlineMedium.ping(),
        headlineSmall = headlineSmall.ping(),
        titleLarge = titleLarge.ping(),
        titleMedium = titleMedium.ping(),
        titleSmall = titleSmall.ping(),
        bodyLarge = bodyLarge.ping(),
        bodyMedium = bodyMedium.ping(),
        bodySmall = bodySmall.ping(),
        labelLarge = labelLarge.ping(),
        labelMedium = labelMedium.ping(),
        labelSmall = labelSmall.ping(),
    )
}
