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
 * Close icon at 16dp with an empty content description, so accessibility services skip it.
 */
val `lambda-1`: @Composable BoxScope.() -> Unit = {
    Image(
        painter = painterResource(R.mipmap.close_icon),
        contentDescription = "",
        modifier = Modifier.size(16.dp)
    )
}

/**
 * Same content as lambda-1; the two are separate values, so changing one leaves the other as is.
 */
val `lambda-2`: @Composable BoxScope.() -> Unit = {
    Image(
        painter = painterResource(R.mipmap.close_icon),
        contentDescription = "",
        modifier = Modifier.size(16.dp)
    )
}
