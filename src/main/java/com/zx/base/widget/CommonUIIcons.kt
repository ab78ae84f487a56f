/*
 * Supplies a shared close icon as a Box-scoped composable lambda that draws a fixed bitmap at 26
 * dp with fit scaling, so it can be passed straight into any BoxScope content slot.
 */
package com.zx.base.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.zx.base.R

internal object CommonUIIcons {
    val closeIcon: @Composable() BoxScope.() -> Unit = {
        Image(
            painter = painterResource(R.mipmap.close_icon2),
            contentDescription = "",
            modifier = Modifier.size(26.dp),
            contentScale = ContentScale.Fit
        )
    }
}
