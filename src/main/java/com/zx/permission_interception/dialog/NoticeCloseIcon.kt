/*
 * Supplies a fixed close image, drawn from the close_icon mipmap at a size of 16 dp.
 */
package com.zx.permission_interception.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zx.permission_interception.R

/**
 * Typed as a BoxScope extension lambda, so it can only be invoked inside a Box content block, such
 * as a slot parameter.
 */
val closeIcon: @Composable BoxScope.() -> Unit = {
    Image(
        painter = painterResource(R.mipmap.close_icon),
        contentDescription = "",
        modifier = Modifier.size(16.dp)
    )
}
