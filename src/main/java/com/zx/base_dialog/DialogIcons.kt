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
internal val closeIcon: @Composable BoxScope.() -> Unit = {
    Image(painter = painterResource(R.mipmap.close_icon2),
        contentDescription = "",
        modifier = Modifier.size(26.dp, 26.dp),
        contentScale = ContentScale.Fit
    )
}
