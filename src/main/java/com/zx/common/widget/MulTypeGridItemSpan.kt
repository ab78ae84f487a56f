/*
 * Adapts a span lambda that also needs the item into the grid's span function of scope and index.
 * It passes items[index] along, so spans can depend on the item's data.
 */
package com.zx.common.widget

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.zx.common.bean.FilterKeyAndValueBean

class MulTypeGridItemSpan(private val span:(LazyGridItemSpanScope, Int, FilterKeyAndValueBean) -> GridItemSpan,
                          private val items:List<FilterKeyAndValueBean>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, index, items[index])
    }
}
