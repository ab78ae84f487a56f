/*
 * Balance snapshot with a fixed totalBalance and three mutable string fields.
 */
package com.welsara.agent.my.bean

data class MyBalance(
    val totalBalance: String,
    var totalAmount: String,
    var updateTime: String,
    var integralBalance: String
)
