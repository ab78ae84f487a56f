package com.welsara.agent.login.bean

/**
 * 联合登录请求接口实体
 * @property phoneNo String?
 * @property userName String?
 * @property verificationCode String?
 */
data class ReqAgLoginVerCode (
    var phoneNo : String? = "",
    var userName : String? = "",
    var verificationCode : String? = ""
)
