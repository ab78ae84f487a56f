/*
 * Shows the fixed "重新签名" label in the theme's tertiary colour; as a BoxScope extension it can only
 * be called inside a Box.
 */
package com.zx.double_recording.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
fun BoxScope.ResignText() {
    Text(
        text = "重新签名",
        color = MaterialTheme.colorScheme.tertiary,
        fontSize = 15.sp,
        lineHeight = 15.sp
    )
}
