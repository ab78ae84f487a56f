/*
 * Mutable pair of cost-mode and profit-mode flags, both false by default.
 */
package com.welsara.agent.my.bean

data class CostMode(
    var costMode: Boolean = false,
    var profitMode: Boolean = false
)
