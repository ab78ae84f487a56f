package com.zx.common.bean

/**
 *  @ Description:  活动列表 item数据
 */

data class ActListItem(
    val account: String,
    val agentName: String,
    val policyName: List<String>,
    val username: String? = "",
    val phoneMac: String? = "",
    val agentNo: String? = ""

)
