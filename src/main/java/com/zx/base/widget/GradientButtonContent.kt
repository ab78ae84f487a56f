/*
 * Draws the body of a gradient button as a reusable composable object. The constructor fixes the
 * colors, height, shape and label. Calling invoke draws a full-width Box filled with a horizontal
 * gradient clipped to the shape, and centers the label text inside it.
 */
package com.zx.base.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

class GradientButtonContent(
    private val colors: List<Color>,
    private val height: Dp,
    private val enable: Boolean,
    private val shape: Shape,
    private val text: String,
    private val txtColor: Color,
    private val fontSize: TextUnit,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // A disabled button keeps the same gradient at 40% alpha rather than switching palette, so
        // opaque blue becomes blue with alpha 0.4.
        val disabledColors = colors.map { it.copy(alpha = 0.4f) }
        // The background takes the shape directly, so the gradient is painted only inside it
        // without a separate clip.
        val modifier = Modifier
            .height(height)
            .fillMaxWidth()
            .background(Brush.horizontalGradient(if (enable) colors else disabledColors), shape)
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            // lineHeight equals fontSize, so a single line of the label adds no extra leading
            // above the text size.
            Text(
                text = text,
                color = txtColor,
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
                lineHeight = fontSize,
            )
        }
    }
}
