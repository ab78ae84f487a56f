/*
 * Carries three amounts as strings, each defaulting to "0" when omitted.
 */
package com.welsara.agent.acquisition.bean

data class DEBTData(
    val totalAmount:String  = "0",
    val remainderAmount:String = "0",
    val lowerRemainderAmount:String = "0"
)
