/*
 * Returns null as the grid content type for every index, after indexing items.
 */
package com.zx.common.widget

import com.zx.common.bean.FilterKeyAndValueBean

class MulTypeGridItemContentType(private val items:List<FilterKeyAndValueBean>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
