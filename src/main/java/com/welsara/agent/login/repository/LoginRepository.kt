/*
 * Wraps the agent login endpoints as suspend calls on a single object that keeps no state of its
 * own. Each method builds an RxHttp request, parses the wrapped server response into the requested
 * type through wrapResponseParser, and suspends on await until the result arrives. The login
 * method sends the password exactly as given, while phoneLogin hashes it with MD5 first.
 */
package com.welsara.agent.login.repository

import com.google.gson.JsonObject
import com.welsara.agent.login.bean.LoginResetPsdStatusBean
import com.zx.common.bean.AgentLoginResult
import com.zx.common.utils.MD5
import com.zx.common.utils.StringUtils
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toAwait
import rxhttp.wrapper.param.BaseRxHttp
import rxhttp.wrapper.param.RxHttp

/**
 * 登录相关接口
 */
@OptIn(ExperimentalStdlibApi::class)
object LoginRepository {

    /**
     * 登录接口
     */
    suspend fun login(
        username: String = "", // 用户名
        password: String = "",  //密码
        loginType: String = "",  // 登录类型
        openId: String = "",
        authType: String = "",  // 授权类型
    ): AgentLoginResult {
        // Only non-blank arguments become JSON fields, so the default empty strings leave a key
        // out entirely rather than sending it empty.
        val jsonObj = JsonObject()
        if (username.isNotBlank()) {
            jsonObj.addProperty("userName", username)
        }
        if (password.isNotBlank()) {
            jsonObj.addProperty("pwd", password)
        }
        if (loginType.isNotBlank()) {
            jsonObj.addProperty("loginType", loginType)
        }
        if (openId.isNotBlank()) {
            jsonObj.addProperty("openId", openId)
        }
        if (authType.isNotBlank()) {
            jsonObj.addProperty("authType", authType)
        }
        return RxHttp.postJson("agent/appLoginOne")
            .addAll(jsonObj)
            .toAwait(BaseRxHttp.wrapResponseParser<AgentLoginResult>(typeOf<AgentLoginResult?>().javaType))
            .await()
    }

    /**
     * 获取用户默认密码修改状态
     */
    suspend fun resetDefaultPsdStatus(): LoginResetPsdStatusBean {
        // Unlike the other calls, this one sets a 10000 ms connect timeout.
        return RxHttp.get("agent/resetPwdSecurityCode")
            .connectTimeout(10000)
            .toAwait(BaseRxHttp.wrapResponseParser<LoginResetPsdStatusBean>(typeOf<LoginResetPsdStatusBean?>().javaType))
            .await()
    }

    suspend fun phoneLogin(pwd: String?, userName: String?, verificationCode: String?): AgentLoginResult {
        return RxHttp.postJson("agent/appLoginAuth")
            .add("phoneMac", StringUtils.getAndroidID())
            .add("pwd", if (!pwd.isNullOrBlank()) MD5.md5(pwd) else "")
            .add("userName", userName)
            .add("verificationCode", verificationCode) //验证码
            .toAwait(BaseRxHttp.wrapResponseParser<AgentLoginResult>(typeOf<AgentLoginResult?>().javaType))
            .await()
    }

    /**
     * Sends a form post with no fields; the reply is parsed as Any, so no particular structure is
     * expected of it.
     */
    suspend fun logout(): Any {
        return RxHttp.postForm("agent/logout")
            .toAwait(BaseRxHttp.wrapResponseParser<Any>(typeOf<Any?>().javaType))
            .await()
    }
}
