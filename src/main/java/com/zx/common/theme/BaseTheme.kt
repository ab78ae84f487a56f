/*
 * Sets up the app's Material 3 theme. BaseTheme picks a color scheme, applies status-bar settings
 * to the host window after composition, then wraps the content in MaterialTheme with those colors
 * and the shared typography. SetStatusBarColor applies only the status-bar step, with a color and
 * icon mode chosen by the caller. A screen can call it inside BaseTheme to override the white bar.
 * Both leave the window alone in edit-mode previews.
 */
package com.zx.common.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The roles listed here match LightColorScheme. Only the roles left out fall back to the dark
 * defaults of darkColorScheme.
 */
val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF03DAC5),
    onPrimary = Color(0xFF1F1B27),
    secondary = Color(0xFF45464E),
    onSecondary = Color(0xFFCCCCCC),
    tertiary = Color(0xFF9292A0),
    onTertiary = Color(0xFF9292A0),
    surfaceTint = Color(0xFF9292A0),
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFFF4F4F9),
    surface = Color(0xFF4AE0A7),
    onSurface = Color.Transparent,
    error = Color(0xFFFF3B30),
    onError = Color(0xFFFFA61D),
    outlineVariant = Color(0xFFF7F7F7),
    surfaceBright = Color(0xFF03DAC5),
    surfaceContainer = Color(0xFF03DAC5)
)

val LightColorScheme = lightColorScheme(
    primary = Color(0xFF03DAC5),
    onPrimary = Color(0xFF1F1B27),
    secondary = Color(0xFF45464E),
    onSecondary = Color(0xFFCCCCCC),
    tertiary = Color(0xFF9292A0),
    onTertiary = Color(0xFF9292A0),
    surfaceTint = Color(0xFF9292A0),
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFFF4F4F9),
    surface = Color(0xFF4AE0A7),
    onSurface = Color.Transparent,
    error = Color(0xFFFF3B30),
    onError = Color(0xFFFFA61D),
    outlineVariant = Color(0xFFF7F7F7),
    surfaceBright = Color(0xFF03DAC5),
    surfaceContainer = Color(0xFF03DAC5)

)

@Composable
fun BaseTheme(
    scheme: ColorScheme? = null,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {

    // A scheme passed by the caller wins over darkTheme. darkTheme still decides the status-bar
    // icon mode below.
    val colorScheme = scheme
        ?: if (darkTheme) DarkColorScheme else LightColorScheme

    val view = LocalView.current
    // Edit mode (layout preview) has no real Activity window to change.
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be an Activity itself, or the cast throws.
            val window = (view.context as Activity).window
            // 设置状态栏颜色
            window.statusBarColor = Color.White.toArgb()
            // 使状态栏图标颜色与主题一致
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
                !darkTheme
        }
    }
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}

/**
 * 调整状态栏的颜色和文字图标的颜色。
 *
 * @param color 设置状态栏的背景颜色。
 * @param lightStatusBars 设置状态栏图标和文字颜色的浅色或深色模式：
 * - `true`: 表示状态栏图标和文字是深色（适用于浅色背景）。
 * - `false`: 表示状态栏图标和文字是浅色（适用于深色背景）。
 */
@Composable
fun SetStatusBarColor(color: Color = Color.White, lightStatusBars: Boolean = true) {
    val view = LocalView.current
    if (!view.isInEditMode) {
        // SideEffect runs after every successful recomposition, so the latest color and
        // lightStatusBars are applied to the window again each time.
        SideEffect {
            val window = (view.context as Activity).window
            // 设置状态栏颜色
            window.statusBarColor = color.toArgb()
            // 设置状态栏图标的明暗模式
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
                lightStatusBars
        }
    }
}
