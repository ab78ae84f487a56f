/*
 * Renders a time string from state as primary-coloured 13sp PingFang text. It is declared on
 * BoxScope, so it can only be called inside a Box.
 */
package com.welsara.agent.login.ui.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.zx.common.theme.pingFangFamily

@Composable
fun BoxScope.LoginTimeText(time: State<String>) {
    // Reading time.value here makes the text recompose whenever the state changes.
    Text(
        text = time.value,
        color = MaterialTheme.colorScheme.primary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = pingFangFamily
    )
}
