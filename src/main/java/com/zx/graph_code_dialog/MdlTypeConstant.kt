package com.zx.graph_code_dialog

    //修改手机号
    const val MDL_TYPE_CHANGE_PHONE = "3"
    //修改手机号确认
    const val MDL_TYPE_CHANGE_PHONE_CHECK = "10"
    //商户注册
    const val MDL_TYPE_MER_REGISTER = "5"
    //忘记登录密码
    const val MDL_TYPE_FORGET_PWD = "1"
    //忘记交易密码
    const val MDL_TYPE_FORGET_PAY = "122"
    //忘记登录密码(退出登录)
    const val MDL_TYPE_FORGET_PWD_LOGOUT = "111"
    //其他认证注册
    const val MDL_TYPE_OTHER_AUTH_REGISTER = "6"
    //代理登录手机验证码
    const val MDL_TYPE_AGENT_LOGIN_VERIFICATION_CODE = "8"
    //商户登录手机验证码
    const val MDL_TYPE_MER_LOGIN_VERIFICATION_CODE = "9"
    //代理端终端解绑
    const val MDL_TYPE_AGENT_TERMINAL_UNBIND = "7"
