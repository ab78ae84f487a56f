package com.welsara.agent.my.bean

/**
 * 服务商协助订单账单操作授权书
 * */
data class AuthLetterInfo(
    val agentNo: String? = "",
    val authDateEnd: String? = "",
    val authDateStart: String? = "",
    val authLetterUrl: String? = "",
    val authStatus: String? = "",
    val authorizationDate: String? = "",
    val renewalFlag: Boolean,
    val showFlag: Boolean,
    val updateFlag: Boolean
)
