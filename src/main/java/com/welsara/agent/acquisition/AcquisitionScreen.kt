package com.welsara.agent.acquisition

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 拓客概览
 */
@Composable
fun AcquisitionScreen() {
    Box(Modifier.fillMaxSize())
}
