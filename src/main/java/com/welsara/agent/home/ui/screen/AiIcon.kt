/*
 * Provides the AI icon as a composable lambda value that draws a fixed 54 by 54 dp image with an
 * empty content description, so it can be passed straight into any composable slot parameter.
 */
package com.welsara.agent.home.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.welsara.agent.home.R

internal val aiIcon: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.mipmap.ai_icon),
        contentDescription = "",
        modifier = Modifier
            .width(54.dp)
            .height(54.dp),
    )
}
