/*
 * Draws one lazy-grid cell and records the tallest measured cell height in a shared MutableState.
 * DynamicVerticalLazyGridItem casts the typed list and content lambda to Any and delegates to
 * ItemContentLambda. Its invoke looks up the item by index, wraps the content in a full-width
 * centered Box, and checks the height after each layout pass.
 */
package com.zx.base.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.LogUtils

class ItemContentLambda(
    private val items: List<Any>,
    private val density: Density,
    private val defaultItemHeight: Dp,
    private val maxItemHeight: MutableState<Dp>,
    private val itemContent: @Composable (Any) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws if index is outside items.
        val item = items[index]
        // Keeps track of the tallest laid-out item height
        val modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned {
                val itemHeight: Dp = it.size.height.toDp(density)
                // Zero heights are ignored. While the state still equals the default, the first
                // positive height replaces it even if smaller, and after that only taller heights
                // win. For example, with a default of 50 dp and measured heights of 40 then 60,
                // the state becomes 40, then 60.
                if (itemHeight > 0.dp && (maxItemHeight.value == defaultItemHeight || itemHeight > maxItemHeight.value)) {
                    maxItemHeight.value = itemHeight
                    LogUtils.d("item高度更新->", maxItemHeight.value)
                }
            }
        Box(modifier = modifier, contentAlignment = Alignment.Center) { itemContent(item) }
    }
}

/**
 * One cell of DynamicVerticalLazyGrid: the item at index, measured into maxHeight.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun <T> LazyGridItemScope.DynamicVerticalLazyGridItem(
    itemsList: List<T>,
    density: Density,
    itemHeight: Dp,
    maxHeight: MutableState<Dp>,
    itemContent: @Composable (T) -> Unit,
    index: Int,
) = ItemContentLambda(itemsList as List<Any>, density, itemHeight, maxHeight, itemContent as @Composable (Any) -> Unit)(this, index)
