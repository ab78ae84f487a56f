/*
 * Wraps each remote call the agent app makes as one suspend function on a singleton, so every
 * method must be called from a coroutine. Each method builds a single RxHttp request to a relative
 * path, adds its parameters, converts the reply through the toAwait alias of rxhttp's
 * toAwaitResponse and awaits it, returning the parsed value as a nullable type. Requests take one
 * of three shapes: a JSON body (postJson), a form body (postForm) or URL query parameters (get, or
 * addAllQuery). The object keeps no state of its own and the code sets no required order between
 * calls.
 */
package com.zx.common.repository

import com.google.gson.JsonObject
import com.zx.base.utils.MetaDataUtils
import com.zx.common.bean.AboutUsInfo
import com.zx.common.bean.AgentLoginResult
import com.zx.common.bean.BrandData
import com.zx.common.bean.PhoneLoginData
import com.zx.common.utils.MD5
import com.zx.common.utils.StringUtils
import com.zx.dialog_update.NewVersionInfo
import com.zx.permission_interception.bean.NoticeMessageBean
import com.zx.permission_interception.bean.PupItem
import rxhttp.toAwaitResponse as toAwait
import rxhttp.wrapper.param.RxHttp

object AgentPubRepository {
    /**
     * addAll(JsonObject()) adds an empty JSON object, so the POST carries a JSON body with no
     * fields. getAboutUsInfo builds its request the same way.
     */
    suspend fun checkNewVersion(): NewVersionInfo? {
        return RxHttp.postJson("appVersion/checkVersions")
            .addAll(JsonObject())
            .toAwait<NewVersionInfo?>().await()
    }

    suspend fun getAboutUsInfo(): AboutUsInfo? {
        return RxHttp.postJson("pub/aboutUs/getInfo")
            .addAll(JsonObject())
            .toAwait<AboutUsInfo?>().await()
    }

    /**
     * A plain GET with no parameters; the result is typed as a mutable list, so callers can edit
     * it in place.
     */
    suspend fun findPopFlame(): MutableList<PupItem>? {
        return RxHttp.get("agent/agentInfo/findPopFlame")
            .toAwait<MutableList<PupItem>?>()
            .await()
    }

    /**
     * A form POST with no fields, as in fakeNotNew below; the two differ only in the endpoint they
     * query.
     */
    suspend fun fakeNot(): Boolean? {
        return RxHttp.postForm("active/activeStatistic/haveUnActiveOrFalseAct").toAwait<Boolean?>().await()
    }

    suspend fun fakeNotNew(): Boolean? {
        return RxHttp.postForm("app/UnActiveFalseActive/queryUnFalseActiveStatisticsStatus")
            .toAwait<Boolean?>().await()
    }


    /**
     * With the defaults, currentPage=1 and pageSize=10 are sent, and systemMessage(3) sends
     * currentPage=3 with pageSize=10.
     */
    suspend fun systemMessage(page: Int = 1 ,pageSize :Int =10): List<NoticeMessageBean>? {
        return RxHttp.postForm("appNotice/findByPageAll")
            .add("currentPage", page)
            .add("pageSize", pageSize)
            .toAwait<List<NoticeMessageBean>?>()
            .await()
    }

    /**
     * A null or blank pwd is sent as an empty string; any other value is sent as its MD5 hash.
     * phoneMac carries the device's Android ID from StringUtils.
     */
    suspend fun phoneLogin(pwd: String?, userName: String?, verificationCode: String?): AgentLoginResult? {
        return RxHttp.postJson("agent/appLoginAuth")
            .add("phoneMac", StringUtils.getAndroidID())
            .add("pwd", if (pwd.isNullOrBlank()) "" else MD5.md5(pwd))
            .add("userName", userName)
            .add("verificationCode", verificationCode)
            .toAwait<AgentLoginResult?>()
            .await()
    }

    /**
     * addAllQuery puts all four values in the URL query string even though this is a form POST,
     * unlike setPwd, which uses addAll; tag is sent under the name businessDesc.
     */
    suspend fun checkSmsCode(username: String?, phoneNo: String?, code: String?, tag: String?): Any? {
        val map = mutableMapOf<String, String?>()
        map["username"] = username
        map["phoneNo"] = phoneNo
        map["securityCode"] = code
        map["businessDesc"] = tag
        return RxHttp.postForm("agent/securityCode/securityCodeValid").addAllQuery(map).toAwait<Any?>().await()
    }

    /**
     * A GET, so both the phone number and the SMS code travel in the URL query.
     */
    suspend fun getAccountListByPhone(phoneNo: String?, smsVerificationCode: String?): PhoneLoginData? {
        return RxHttp.get("agent/queryUserNameByPhone")
            .addQuery("phoneNo", phoneNo)
            .addQuery("smsVerificationCode", smsVerificationCode)
            .toAwait<PhoneLoginData?>().await()
    }

    /**
     * The phone argument is sent as the username field and s as the new password, unhashed, unlike
     * phoneLogin; all three go in the form body, so the password stays out of the URL.
     */
    suspend fun setPwd(phone: String?, s: String?, securityCode: String?): Any? {
        val map = mutableMapOf<String, String?>()
        map["username"] = phone
        map["newPassword"] = s
        map["securityCode"] = securityCode
        return RxHttp.postForm("agent/operator/loseLoginPassword").addAll(map).toAwait<Any?>().await()
    }

    suspend fun getLoginAccountsByToken(token: String?, carrier: String?): PhoneLoginData? {
        return RxHttp.postJson("agent/getLoginAccountsByToken")
            .add("token", token)
            .add("carrier", carrier)
            .toAwait<PhoneLoginData?>()
            .await()
    }

    /**
     * Parses into the same AgentLoginResult type that phoneLogin returns.
     */
    suspend fun getUserInfo(): AgentLoginResult? {
        return RxHttp.get("agent/agentInfo/toDetail")
            .toAwait<AgentLoginResult?>()
            .await()
    }

    /**
     * The status comes back as a raw string and is not parsed further here.
     */
    suspend fun checkAgentStatus(): String? {
        return RxHttp.get("agent/checkAgentStatus")
            .toAwait<String?>()
            .await()
    }

    /**
     * 获取汇款数量
     * transDateStart 开始时间 ""
     * transDateEnd 结束时间 ""
     */
    suspend fun getRemitCount(): Int? {
        return RxHttp.postJson("agent/remit/count")
            .add("transDateStart", "")
            .add("transDateEnd", "")
            .toAwait<Int?>()
            .await()
    }

    /**
     * The default is evaluated on each call that omits the argument, reading the brand type from
     * MetaDataUtils; an explicit null is passed through as the projectBrand field.
     */
    suspend fun brandData(projectBrand: String? = MetaDataUtils.getBrandType()): BrandData? {
        return RxHttp.postJson("sys/projectBrand/brandData")
            .add("projectBrand", projectBrand)
            .toAwait<BrandData?>()
            .await()
    }
}
