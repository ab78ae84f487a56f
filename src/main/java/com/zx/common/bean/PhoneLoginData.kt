package com.zx.common.bean

//登录需要的参数
data class PhoneLoginData(
    var userNameList: MutableList<ActListItem>?,
    var verificationCode: String?,
    var isAuthLogin: Boolean = false
)
