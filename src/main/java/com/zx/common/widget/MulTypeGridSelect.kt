/*
 * Click handler for one grid position. It applies the same selection toggle as the chip in
 * MulTypeGridItemContent to a shared comma-separated keys string, where "all" means no individual
 * choice.
 */
package com.zx.common.widget

import androidx.compose.runtime.MutableState
import com.zx.common.bean.FilterKeyAndValueBean

class MulTypeGridSelect(private val index:Int, private val keys:MutableState<String>,
                        private val item:FilterKeyAndValueBean,
) : Function0<Unit> {
    override fun invoke() {
        if (index == 0) {            //全部
            keys.value = "all"
        } else {
            // To toggle off, a single selected code returns the string to "all"; otherwise the
            // other codes are rejoined, so "x,y" minus "y" gives "x".
            if (keys.value.split(",").contains(item.code)) {
                val split = keys.value.split(",")
                if (split.size == 1) {
                    keys.value = "all"
                } else {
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
                if (keys.value == "all") {
                    keys.value = item.code
                } else {
                    keys.value = keys.value + "," + item.code
                }
            }
        }
    }
}
