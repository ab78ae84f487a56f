/*
 * Shows an empty-state placeholder: an image with a caption beneath it. The pair sits horizontally
 * centred near the top of whatever space the caller gives. Callers choose the image resource, the
 * caption, and whether the top gap is halved.
 */
package com.zx.common.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.common.R
import com.zx.common.theme.pingFangFamily

/**
 * With no arguments it shows R.mipmap.null_p_msg, an empty caption and the full top gap.
 */
@Composable
fun NullBox(
    resId: Int = R.mipmap.null_p_msg,
    text: String = "",
    compact: Boolean = false
) {
    // The content starts 50 dp from the top when compact is true and 100 dp otherwise; TopCenter
    // pins it there instead of centring it vertically.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = if (compact) 50.dp else 100.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // FillWidth scales the picture to the 176 dp width, so its height inside the 214 dp
            // box follows the source's aspect ratio.
            Image(
                painter = painterResource(resId),
                contentDescription = "null",
                modifier = Modifier.size(176.dp, 214.dp),
                contentScale = ContentScale.FillWidth,
            )
            Spacer(Modifier.height(12.dp))
            // An empty caption still lays out a Text, so the 12 dp gap below the image remains.
            Text(
                text = text,
                color = MaterialTheme.colorScheme.secondary,
                fontSize = 14.sp,
                fontFamily = pingFangFamily,
                lineHeight = 14.sp,
            )
        }
    }
}
