/*
 * Wraps captcha and SMS-code endpoints as suspend functions that build an RxHttp request, parse
 * the response and await it, so each must be called from a coroutine. Most captcha fetches yield a
 * CaptchaResBean with a Base64 image. Most sending and checking calls take the captcha code the
 * user typed and return Any. No state is kept between calls.
 */
package com.zx.graph_code_dialog.repository

import com.zx.graph_code_dialog.bean.CaptchaResBean
import rxhttp.wrapper.param.RxHttp

object GraphRepository {

    /**
     * Username and moduleType travel as form fields in the request body.
     */
    suspend fun getCaptcha(username:String,moduleType: String) =
        RxHttp.postForm("pub/captcha/getCaptcha")
            .addAll(mapOf("username" to username,"moduleType" to moduleType))
            .toAwaitResponse<CaptchaResBean>().await()

    /**
     * Unlike getCaptcha, both values go into the URL query, not the form body.
     */
    suspend fun getCaptchaByPhoneNo(phoneNo: String,moduleType:String) =
        RxHttp.postForm("pub/captcha/getCaptchaByPhoneNo")
            .addAllQuery(mapOf("phoneNo" to phoneNo,"moduleType" to moduleType))
            .toAwaitResponse<CaptchaResBean>().await()

    /**
     * The response is parsed as a raw String, not a CaptchaResBean.
     */
    suspend fun getGraphicVerificationCode(phoneNo:String)=
        RxHttp.get("agent/getGraphicVerificationCode")
            .addQuery("phoneNo",phoneNo)
            .toAwaitResponse<String>().await()


    /**
     * The signed-in agent's captcha: the agent role is fixed and no phone number is sent.
     */
    suspend fun getCaptchaCode() =
        RxHttp.postForm("agent/account/getCaptchaCode")
            .add("userRole", "AGENT")
            .toAwaitResponse<CaptchaResBean>().await()



    /**
     * Only success or failure matters to callers, since the parsed body is Any.
     */
    suspend fun verifyCaptcha(username:String,moduleType:String,captchaCode:String) =
        RxHttp.postForm("pub/captcha/verifyCaptcha")
            .addAll(mapOf("username" to username,"moduleType" to moduleType,"captchaCode" to captchaCode)).toAwaitResponse<Any>().await()

    /**
     * Sends a JSON body with captchaCode, moduleType and phoneNo keys.
     */
    suspend fun getCode(phoneNo:String,captchaCode:String,moduleType:String) =
        RxHttp.postJson("pub/getPhoneSecurityCode")
            .add("captchaCode",captchaCode)
            .add("moduleType",moduleType)
            .add("phoneNo", phoneNo)
            .toAwaitResponse<Any>().await()

    suspend fun agentLoginSendSms(phoneNo:String,captchaCode:String) =
        RxHttp.postJson("agent/loginSendSms")
            .addAll(mapOf("phoneNo" to phoneNo,"captchaCode" to captchaCode))
            .toAwaitResponse<Any>().await()

    /**
     * The phone number is sent under the username key.
     */
    suspend fun requestSmsOfPwd(phoneNo: String, captchaCode: String)=
        RxHttp.postForm("agent/operator/loseLoginPassSecurityCode")
            .addAll(mapOf("username" to phoneNo,"captchaCode" to captchaCode))
            .toAwaitResponse<Any>().await()

    /**
     * Sends only the phone number, with no captcha code.
     */
    suspend fun gainSecurityCode(phoneNo: String)=
        RxHttp.postForm("agent/agentPhoneUpdate/gainSecurityCode")
            .addAll(mapOf("phoneNo" to phoneNo))
            .toAwaitResponse<Any>().await()

    /**
     * On a GET, the captcha code is added as a URL query parameter.
     */
    suspend fun sendSetPayPwdCode(captchaCode:String)=
        RxHttp.get("agent/account/sendSmsInfo")
            .add("captchaCode",captchaCode)
            .toAwaitResponse<Any>().await()

    suspend fun reqSmsOfPwdLoginIn(username: String, phoneNo: String, captchaCode: String)=
        RxHttp.postForm("agent/agentPhoneUpdate/updatePhonelosePasswordGetSecurityCode")
            .addAll(mapOf("username" to username,"phoneNo" to phoneNo,"captchaCode" to captchaCode))
            .toAwaitResponse<Any>().await()
}
