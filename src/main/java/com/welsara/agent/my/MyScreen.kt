package com.welsara.agent.my

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 我的
 */
@Composable
fun MyScreen(logout: () -> Unit) {
    Box(Modifier.fillMaxSize())
}
