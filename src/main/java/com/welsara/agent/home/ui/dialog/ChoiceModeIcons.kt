/*
 * Holds a reusable close-button icon that draws a 16 dp image with an empty content description,
 * defined as a BoxScope lambda so it can be placed inside a Box.
 */
package com.welsara.agent.home.ui.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zx.permission_interception.R

internal object ChoiceModeIcons {
    // 关闭按钮图标
    val closeIcon: @Composable (BoxScope.() -> Unit) = {
        Image(
            painter = painterResource(R.mipmap.close_icon),
            contentDescription = "",
            modifier = Modifier.size(16.dp),
        )
    }
}
