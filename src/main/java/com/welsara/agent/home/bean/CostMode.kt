/*
 * Holds two mutable flags for cost and profit modes, both off by default.
 */
package com.welsara.agent.home.bean

data class CostMode(
    var costMode: Boolean = false,
    var profitMode: Boolean = false
)
