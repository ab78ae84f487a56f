/*
 * Gathers this module's backend calls as suspend functions. Each one builds a single RxHttp
 * request, either a GET with optional query parameters or a JSON POST, and awaits the response
 * body parsed as the stated type. The object has no fields, so the calls share no state and can
 * run in any order. Request bodies are built inline, key by key or from a map. getExpanderStatus
 * posts an explicit empty JSON object, while auditManageCount adds no body at all.
 */
package com.welsara.agent.my.api

import com.google.gson.JsonObject
import com.welsara.agent.my.bean.AuthLetterInfo
import com.welsara.agent.my.bean.BindBean
import com.welsara.agent.my.bean.CostLevel
import com.welsara.agent.my.bean.CostMode
import com.welsara.agent.my.bean.MyBalance
import com.welsara.agent.my.bean.TemplateMenu
import com.zx.base.utils.AESUtil
import com.zx.common.utils.MD5
import rxhttp.toAwaitResponse
import rxhttp.wrapper.param.RxHttp

object MyRepository {
    suspend fun totalAccBal() =
        RxHttp.get("agent/account/totalAccBal").toAwaitResponse<MyBalance>().await()

    /**
     * Both passwords are sent exactly as passed in, with no hashing here, unlike updatePhone,
     * which MD5-hashes its password before sending it.
     */
    suspend fun changePwd(oldPassword: String, newPassword: String) =
        RxHttp.postJson("agent/operator/modifyLoginPassword")
            .addAll(mutableMapOf<String, Any?>().apply {
                this["oldPassword"] = oldPassword
                this["newPassword"] = newPassword
            })
            .toAwaitResponse<Any?>().await()

    /**
     * 验证短信验证码
     * @param code 短信验证码
     */
    suspend fun checkSms(code: String) =
        RxHttp.postJson("account/v1/checkSmsInfo")
            .add("verifyCode", code)
            .toAwaitResponse<Any?>().await()

    /**
     * 设置支付密码
     * @param code 短信验证码
     */
    suspend fun setPayPwd(code: String, payPwd: String) =
        RxHttp.postJson("account/v1/setPayPassword")
            .add("verifyCode", code)
            .add("payPw", payPwd)
            .toAwaitResponse<Any?>().await()

    /**
     * 修改手机号
     * @param isPhone true：使用验证码校验，false：使用登录密码校验
     */
    suspend fun updatePhone(
        phoneNo: String,
        securityCode: String,
        agentNo: String,
        isPhone: Boolean = false,
        passwordOrCode: String
    ) = RxHttp.postJson("agent/agentPhoneUpdate/updatePhone")
        .addAll(mutableMapOf<String, Any?>().apply {
            // isPhone decides which single credential key goes into the body. With true, only
            // losePwdecurityCode is sent, carrying the raw code. With false, the default, only
            // password is sent, carrying the MD5 hash of passwordOrCode. So the server never
            // receives both keys in one request.
            if (isPhone)
                this["losePwdecurityCode"] = passwordOrCode
            else
                this["password"] = MD5.md5(passwordOrCode)
            // Only the phone number is encrypted through AESUtil.encrypt; securityCode and agentNo
            // are put in the map exactly as given.
            this["phoneNo"] = AESUtil.encrypt(phoneNo)
            this["securityCode"] = securityCode
            this["agentNo"] = agentNo
        }).toAwaitResponse<Any?>().await()

    suspend fun tripartiteBindRecord() =
        RxHttp.get("agent/operator/tripartiteBindRecord").toAwaitResponse<List<BindBean>>().await()

    /**
     * unbind and bindWechat both fix authType to WECHAT, so this object only unbinds or binds that
     * one type. bindWechat also sends the authorization code that its caller obtained.
     */
    suspend fun unbind() = RxHttp.postJson("agent/operator/unbindAuthRecord")
        .add("authType", "WECHAT")
        .toAwaitResponse<Any?>().await()
    suspend fun bindWechat(authCode: String) = RxHttp.postJson("agent/operator/oneKeyBind")
        .add("authType", "WECHAT")
        .add("authCode", authCode)
        .toAwaitResponse<Any?>().await()

    /**
     * 查询归属代理是否有效
     *
     * @return true：归属代理有效， false：归属代理无效
     */
    suspend fun getExpanderStatus() =
        RxHttp.postJson("agent/agentInfo/getExpanderStatus")
            .addAll(JsonObject())
            .toAwaitResponse<Boolean>().await()

    /**
     * 待审核商户数量
     */
    suspend fun auditManageCount() =
        RxHttp.postJson("agent/cust/auditCount")
            .toAwaitResponse<Int>().await()

    /**
     * The functions from here on declare their return types explicitly. The three cost queries
     * that follow all parse into CostLevel and differ only in endpoint path. showInvoice always
     * sends judgeExists=true as a query parameter, and hasPayPwd passes policyCode as a query
     * parameter rather than in a body.
     */
    suspend fun getAuthLetterInfo(): AuthLetterInfo =
        RxHttp.get("agent/authLetter/getAuthLetterInfo").toAwaitResponse<AuthLetterInfo>().await()

    /**
     * 费率减免信息
     */
    suspend fun findOptimalAgentCostInfo(): CostLevel =
        RxHttp.get("agent/agent/findOptimalAgentCostInfo").toAwaitResponse<CostLevel>().await()

    /**
     * 交易溢价信息
     */
    suspend fun findOptimalAgentProfitInfo(): CostLevel =
        RxHttp.get("agent/agent/findOptimalAgentProfitInfo").toAwaitResponse<CostLevel>().await()

    /**
     * 刷卡返现信息
     */
    suspend fun findOptimalAgentCostInfo4Cashback(): CostLevel =
        RxHttp.get("agent/agent/findOptimalAgentCostInfo4Cashback").toAwaitResponse<CostLevel>().await()

    /**
     * 查询是否展示开票入口接口
     */
    suspend fun showInvoice(): Boolean =
        RxHttp.get("agent/invoice/isHiddenInvoiceSwitch").addQuery("judgeExists", true)
            .toAwaitResponse<Boolean>().await()

    /**
     * 查询账户是否设置支付密码
     */
    suspend fun hasPayPwd(policyCode: String): Boolean =
        RxHttp.get("agent/account/payPwdExist").addQuery("policyCode", policyCode)
            .toAwaitResponse<Boolean>().await()

    /**
     * 检查该代理是否存在某一模版菜单
     */
    suspend fun checkTemplateMenu(): TemplateMenu =
        RxHttp.get("agent/config/checkTemplateMenu").toAwaitResponse<TemplateMenu>().await()

    /**
     * 代理策略模式
     */
    suspend fun findAgentPolicyMode(): CostMode =
        RxHttp.get("agent/agent/findAgentPolicyMode").toAwaitResponse<CostMode>().await()
}
