package com.zx.dialog_progress

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The loading box shown by ProgressDialog: a spinner over "加载中...".
 */
@Composable
fun Progress() {
    // The background is ARGB black with alpha 0xCC (204 of 255, about 80%), so content behind
    // stays faintly visible. The 20dp padding is applied after the background, so it falls inside
    // the dark box.
    Column(
        modifier = Modifier
            .background(Color(0xCC000000), RoundedCornerShape(8.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // No progress value is given, so the spinner is indeterminate and keeps turning until the
        // box is removed.
        CircularProgressIndicator(modifier = Modifier.size(36.dp), color = Color.White, strokeWidth = 3.dp)
        Text(text = "加载中...", color = Color.White, fontSize = 14.sp)
    }
}
