/*
 * Holds two independent mutable flags, both false by default.
 */
package com.welsara.agent.acquisition.bean

data class CostMode(
    var costMode: Boolean = false,
    var profitMode: Boolean =false
)
