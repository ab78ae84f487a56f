/*
 * Draws a 40dp-tall row of two equal-width pill buttons, "重置" calling left and "确认" calling right,
 * separated by a 13dp gap.
 */
package com.zx.common.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zx.base.ktx.clickableShape
import com.zx.common.theme.pingFangFamily

@Composable
fun BottomButtons(
    left: () -> Unit,
    right: () -> Unit,
) {
    // The row has no explicit width, but its weighted children make it take the full width the
    // parent allows; after 43dp of horizontal padding and the 13dp spacer, the rest is split
    // evenly, e.g. 360dp gives (360 − 43 − 13) / 2 = 152dp per button.
    Row(
        modifier = Modifier
            .height(40.dp)
            .padding(horizontal = 21.5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // fillMaxHeight stretches the box to the row's 40dp, and the 20dp corner radius is half
        // that, so both ends are fully rounded.
        Box(
            Modifier
                .weight(1f) // 等宽布局的left
                .fillMaxHeight()
                .background(
                    color = MaterialTheme.colorScheme.background,
                    shape = RoundedCornerShape(20.dp)
                ).clickableShape(onClick = { left() }),
            contentAlignment = Alignment.Center
        ) {
            // Colours follow the theme: tertiary text on the theme background.
            Text(
                text = "重置",
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = pingFangFamily,
            )
        }
        // The fixed gap is subtracted before the weights divide the remaining width.
        Spacer(Modifier.width(13.dp))
        Box(
            modifier = Modifier.weight(1f) // 等宽布局的right
                .fillMaxHeight()
                .background(color = MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(20.dp))
                .clickableShape(onClick = { right() }),
            contentAlignment = Alignment.Center,
        ) {
            // Text colour is fixed white, while the box behind it takes the theme's primary
            // colour.
            Text(
                text = "确认",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = pingFangFamily,
            )
        }
    }
}
