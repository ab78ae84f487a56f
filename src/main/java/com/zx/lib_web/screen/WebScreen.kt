package com.zx.lib_web.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zx.lib_web.R

/**
 * Toolbar slot content drawn inside a BoxScope; the icon is fixed at 18dp and its content
 * description reads "提示", so screen readers announce that label.
 */
private val HelpToolbar: @Composable BoxScope.() -> Unit = {
    Image(
        painter = painterResource(R.mipmap.question_icon2),
        contentDescription = "提示",
        modifier = Modifier.size(18.dp)
    )
}
/**
 * Same shape as the help slot, using the share icon at 18dp, so both toolbar actions render at
 * matching size.
 */
private val ShareToolbar: @Composable BoxScope.() -> Unit = {
    Image(
        painter = painterResource(R.mipmap.icon_share),
        contentDescription = "分享",
        modifier = Modifier.size(18.dp)
    )
}
