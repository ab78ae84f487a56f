package com.welsara.agent.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 首页
 */
@Composable
fun HomeMainIndex() {
    Box(Modifier.fillMaxSize())
}
