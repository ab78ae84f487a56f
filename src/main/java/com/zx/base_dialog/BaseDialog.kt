/*
 * Shows content in a Compose dialog whose density is rescaled so the screen's pixel width equals
 * DESIGN_SCREEN_WIDTH dp, keeping the current font scale.
 */
package com.zx.base_dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zx.base.DESIGN_SCREEN_WIDTH

@Composable
fun BaseDialog(
    onDismissRequest: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    content: @Composable () -> Unit
) {
     Dialog(onDismissRequest = onDismissRequest, properties = properties) {
         // 设置系统的字体比例
         val displayMetrics = LocalContext.current.resources.displayMetrics
         // Read before the provider replaces LocalDensity, so the existing font scale carries
         // over.
         val scale = LocalDensity.current.fontScale
         // With 1080 pixels and a width of 375, density is 2.88, so 375.dp fills the screen.
         val width = displayMetrics.widthPixels
         // 以 375 为设计宽度换算密度
         CompositionLocalProvider(
             LocalDensity provides Density(
                 width / DESIGN_SCREEN_WIDTH.toFloat(),
                 scale
             )
         ) {
             content()
         }
    }
}
