package com.zx.banner.ui.config

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Look and timing of MyBanner: repeat turns the automatic page turn on, every intervalTime ms.
 */
data class BannerConfig(
    val bannerHeight: Dp = 160.dp,
    val repeat: Boolean = true,
    val intervalTime: Long = 3000L,
    val contentPadding: PaddingValues = PaddingValues(0.dp),
    val itemSpacing: Dp = 0.dp,
    val shape: Shape = RoundedCornerShape(10.dp),
    val contentScale: ContentScale = ContentScale.Crop,
)
