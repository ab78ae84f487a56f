/*
 * Defines a shared Compose shape whose outline is a plain rectangle filling the full laid-out
 * size, regardless of layout direction or density.
 */
package com.zx.common.ktx

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

val drawerShape = object : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // For a 300 by 800 size, the outline spans exactly 300 by 800 from the origin.
        return Outline.Rectangle(Rect(0f, 0f, size.width, size.height))
    }
}
