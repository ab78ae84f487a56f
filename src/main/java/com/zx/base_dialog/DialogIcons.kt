package com.zx.base_dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

// 关闭按钮图标
internal val lambda1: @Composable BoxScope.() -> Unit = {
    val area = painterResource(R.mipmap.close_icon2)
    Image(painter = area,
        contentDescription = "",
        modifier = Modifier.size(26.dp, 26.dp),
        contentScale = ContentScale.Fit
    )
}

/**
 * An empty composable slot: wherever it is passed as content, nothing is drawn and no layout space
 * is taken.
 */
internal val lambda2: @Composable () -> Unit = {
}
