/*
 * Adapts a key lambda that takes an index and an item into the grid's index-only key function by
 * looking up items[index].
 */
package com.zx.common.widget

import com.zx.common.bean.FilterKeyAndValueBean

class MulTypeGridItemKey(private val key:(Int, FilterKeyAndValueBean) -> Any,
                         private val items:List<FilterKeyAndValueBean>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
