/*
 * Immutable holder of five string amounts, each defaulting to "0"; parse before doing arithmetic.
 */
package com.welsara.agent.acquisition.bean

data class DEBTDataNew(
    val chainRemainderTotalAmount:String = "0",
    val currentRemainderAmount:String = "0",
    val lowerRemainderAmount:String = "0",
    val remainderAmount:String = "0",
    val unTransferPlanAmount:String = "0"
)
