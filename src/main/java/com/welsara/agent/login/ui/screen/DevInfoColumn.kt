/*
 * Shows the current environment's key and name, then its app base URL and H5 URL, as three centred
 * lines of tertiary-coloured text stacked from the top.
 */
package com.welsara.agent.login.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.zx.base.baseurl.bean.PreViewBean

@Composable
fun DevInfoColumn(curDevInfo: MutableState<PreViewBean>) {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The heading line is 14sp, while the two address lines below are 10sp. In every line the
        // line height equals the font size, so the lines sit tightly together.
        Text(
            "当前环境:${curDevInfo.value.key}->${curDevInfo.value.name}",
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 14.sp,
            lineHeight = 14.sp
        )
        Text(
            "App地址:${curDevInfo.value.baseUrl}",
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 10.sp,
            lineHeight = 10.sp
        )
        Text(
            "H5地址:${curDevInfo.value.webUrl}",
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 10.sp,
            lineHeight = 10.sp
        )
    }
}
