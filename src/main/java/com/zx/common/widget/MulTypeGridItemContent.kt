/*
 * Renders one chip of a multi-select filter grid and toggles that chip's code in a shared
 * selection string. The caller supplies the items list and a MutableState<String> keys that holds
 * either "all" or comma-separated codes. invoke runs once per grid index. It reads the item,
 * highlights the chip when the item's code is among the values in keys, and rewrites keys on
 * click. Because keys is Compose state, every chip that reads it recomposes after a click. Index 0
 * resets the selection to "all", and removing the last selected code also falls back to "all".
 */
package com.zx.common.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.base.ktx.clickableNotBg
import com.zx.common.bean.FilterKeyAndValueBean
import com.zx.common.theme.pingFangFamily

class MulTypeGridItemContent(private val items:List<FilterKeyAndValueBean>,
                             private val keys:MutableState<String>) {

    @Composable
    operator fun invoke(scope:LazyGridItemScope, index:Int) {
        val item = items[index]
        // The match is on exact split parts, so a code that is only a substring of another
        // selected code does not highlight this chip.
        val isKey = keys.value.split(",").contains(item.code)
        Box(modifier = Modifier
            .padding(bottom = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Box(modifier = Modifier
                .height(30.dp)
                .fillMaxWidth()
                .background(
                    if (isKey) {
                        MaterialTheme.colorScheme.primary
                    } else MaterialTheme.colorScheme.background,
                    RoundedCornerShape(16.dp)
                )
                .clickableNotBg {
                    // The first grid position acts as the reset chip, whatever its code is.
                    if (index == 0) {            //全部
                        keys.value = "all"
                    } else {
                        if (keys.value.split(",").contains(item.code)) {
                            val split = keys.value.split(",")
                            // Removing the only selected code would leave nothing, so the
                            // selection falls back to "all" rather than an empty string.
                            if (split.size == 1) {
                                keys.value = "all"
                            } else {
                                // This rebuilds the list without this code, with a comma after
                                // each kept part; for example, "a,b,c" minus "b" gives "a,c,"
                                // before the trailing comma is trimmed.
                                var allKey = ""
                                split.forEach {
                                    if (item.code != it) {
                                        allKey = allKey + it + ","
                                    }
                                }
                                allKey = allKey.substring(0, allKey.length - 1)
                                keys.value = allKey
                            }
                        } else {
                            // "all" is replaced rather than appended to, so adding a code here
                            // never leaves "all" alongside codes.
                            if (keys.value == "all") {
                                keys.value = item.code
                            } else {
                                keys.value = keys.value + "," + item.code
                            }
                        }
                    }
                },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = item.name,
                    color = if (isKey) {
                        Color.White
                    } else {
                        MaterialTheme.colorScheme.tertiary
                    },
                    fontSize = 13.sp,
                    fontWeight = if (isKey) FontWeight.Medium else FontWeight.Normal,
                    fontFamily = pingFangFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
