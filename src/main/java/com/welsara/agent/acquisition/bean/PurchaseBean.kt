/*
 * Three purchase counters that default to zero; orderCount alone cannot be reassigned.
 */
package com.welsara.agent.acquisition.bean

data class PurchaseBean(
    var applyTerminalTotal : Int =0,
    var notShippingTotal : Int = 0,
    val orderCount : Int = 0
)
