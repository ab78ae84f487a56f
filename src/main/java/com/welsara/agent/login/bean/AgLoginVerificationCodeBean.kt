package com.welsara.agent.login.bean

/**
 * 联合登录返回数据
 * @property userNameList List<String>      返回手机号昵称
 * @property verificationCode String?       返回校验码
 */
data class AgLoginVerificationCodeBean (
    var userNameList : List<String> = arrayListOf(),
    var verificationCode : String? = ""
)
