package com.zx.common.bean

/**
 * One choice of a filter grid: code is what gets selected and sent, name what is shown; key and
 * value read the same pair, and selected marks it in multi-choice grids.
 */
data class FilterKeyAndValueBean(val code: String, val name: String) {
    val key: String get() = code
    val value: String get() = name
    /**
     * Declared outside the constructor, so equals and hashCode ignore the selection state.
     */
    var selected: Boolean = false
}
