/*
 * Holds the fields of an agent login response as one data class, with defaults only for actList,
 * pwd, invoiceWay and isPhoneLogin.
 */
package com.zx.common.bean

data class AgentLoginResult(
    var actList: List<ActListItem>? = ArrayList(),
    val username: String,
    var agentNo: String,
    var agentName: String?,
    var status: String?,
    val token: String,
    val inviterCode: String,
    val levels: Int,
    val isShowAward: Boolean,
    val parentAgent: String,
    val realname: String,
    val relationChain: String,
    var infoPerfection: String?,
    var policyName: String,
    var pwd: String = "",
    var agentType: Int,
    var source: String,
    var firstLogin: String?,
    val expandWay: String,//拓展方式
    val openId: String,
    var invoiceWay: String? = "",//开票方式
    var isPhoneLogin: Boolean = false, //是否是手机号登录
) {
    /**
     * Declared in the body, so time and phoneNo are left out of equals, hashCode, toString and
     * copy.
     */
    var time: Long = 0

    var phoneNo: String = "" //手机号登录时的手机号
}
