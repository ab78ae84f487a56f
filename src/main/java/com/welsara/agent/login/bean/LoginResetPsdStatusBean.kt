/*
 * Holds the server's password-status reply; firstLoginStatus is true only when firstLogin equals
 * the string "1".
 */
package com.welsara.agent.login.bean

/**
 * 修改默认密码状态接口
 */
data class LoginResetPsdStatusBean (
    var firstLogin : String? = "",                          // 是否登录过
    var securityCode : String? = ""                         // 是否设置密保
) {
    fun firstLoginStatus(): Boolean {
        return firstLogin == "1"
    }
}
