/*
 * Renders a titled filter section in which a grid of text options with a fixed number of columns
 * drives one shared selection key. TypeGrid shows the heading through FilterTitle and then lays
 * out each bean's value as clickable text. Tapping an option writes that bean's key into the
 * MutableState owned by the caller. The option whose key equals the state's current value is drawn
 * in the primary color. The state is read during composition, so changing it recomposes the grid
 * and moves the highlight.
 */
package com.zx.common.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.common.bean.FilterKeyAndValueBean
import kotlin.math.ceil

/**
 * Height given to each grid row; the grid's total height is computed from this value, not measured
 * from its content.
 */
private val filterGridHeight: Dp = 42.dp

/**
 * Gap between columns only; rows get no vertical spacing.
 */
private val filterItemSpacer: Dp = 8.dp

/**
 * Only one key is selected at a time, but beans that share a key are all highlighted together;
 * GridCells.Fixed requires columns to be positive.
 */
@Composable
fun TypeGrid(
    title: String,
    type: List<FilterKeyAndValueBean>,
    key: MutableState<String>,
    columns: Int = 3,
) {
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.padding(bottom = 12.dp)
        ) {
            FilterTitle(title)
        }

        // Grid height is fixed to the number of rows needed for all items
        val height = (ceil(type.size.toDouble() / columns) * filterGridHeight.value).dp
        // For example, 7 items in 3 columns give ceil(7/3) = 3 rows, so 3 × 42 = 126dp, and an
        // empty list gives 0dp; a bounded height is needed for a lazy grid placed inside this
        // Column.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier
                .height(height)
                .padding(horizontal = 20.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(filterItemSpacer),
            content = {
                itemsIndexed(type) { _, item ->
                    Text(
                        text = item.value,
                        modifier = Modifier.clickable { key.value = item.key },
                        color = if (key.value == item.key) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurface,
                        fontSize = 14.sp
                    )
                }
            }
        )
    }
}

/**
 * Indented 20dp so it lines up with the grid's horizontal padding.
 */
@Composable
fun FilterTitle(title: String) {
    // lineHeight equals fontSize, so the heading adds no extra leading.
    Text(
        text = title, modifier = Modifier.padding(start = 20.dp),
        color = MaterialTheme.colorScheme.secondary, fontSize = 15.sp, fontWeight = FontWeight
            .Medium, lineHeight = 15.sp
    )
}
