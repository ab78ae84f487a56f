/*
 * Stores the logged-in agent, the last user, a map of past logins keyed by username, popup items,
 * agent auth info, about info, a last notice id per agent and a voice flag in DataStoreUtils,
 * mostly as Gson JSON. Each getter reads the first value of its flow. setUser is the login path:
 * it sets the request header from the token, stamps the time, then writes the current user, the
 * last user and the list entry in that order.
 */
package com.zx.common.user

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zx.base.BaseApp
import com.zx.common.bean.AboutUsInfo
import com.zx.common.bean.AgentAuthInfo
import com.zx.common.bean.AgentLoginResult
import com.zx.common.utils.DataStoreUtils
import com.zx.lib_net.RxHttpManager
import com.zx.other_sdk.OtherSDKUtils
import com.zx.permission_interception.bean.PupItem
import java.util.Date
import kotlinx.coroutines.flow.first

const val userKey = "USER_KEY"
const val POP_DATA = "POP_DATA"
const val Agent_KEy = "Agent_KEy"
const val About_key = "About_key"
/**
 * Used as a prefix only; the stored key appends the current user's agentNo.
 */
const val lastNoticeID = "lastNoticeID"
const val lastUserKey = "LAST_USER_KEY"
const val userListKey = "USER_LIST_KEY"
const val voiceEnable = "voiceEnable"

const val ALIAS_ADD_SEQUENCE = 1001

/**
 * Returns null when nothing was saved or after logoutUser wrote an empty string.
 */
suspend fun getUser(): AgentLoginResult? {
    val s = DataStoreUtils.getData(userKey, "").first()
    if (TextUtils.isEmpty(s))
        return null

    return Gson().fromJson(s, AgentLoginResult::class.java)
}

//设置用户的结果
suspend fun setUser(
    user: AgentLoginResult,
    remember: Boolean = true,
    saveToList: Boolean = false
) {
    RxHttpManager.setHeaders(user.token)
    // The current user, last user and list entry are all serialized from this one object, so all
    // three copies carry the same time.
    user.time = Date().time
    saveUser(user)
    setLastUser(user)
    addUserList(user)
}


/**
 * Without distinct JVM names, this extension and the top-level setUser would compile to static
 * methods with the same signature in one file class.
 */
@JvmName("setUserOf")
suspend fun AgentLoginResult.setUser(remember: Boolean = true, saveToList: Boolean = false) =
    setUser(this, remember, saveToList)


//保存弹窗数据
suspend fun savePupData(data: List<PupItem>) {
    val s = Gson().toJson(data)
    DataStoreUtils.saveStringData(POP_DATA, s)
}

//获取弹窗数据
suspend fun getPupData(): List<PupItem> {
    val s = DataStoreUtils.getData(POP_DATA, "").first()
    // isBlank also treats a whitespace-only value as nothing saved.
    if (s.isBlank()) {
        return ArrayList()
    }
    // The TypeToken keeps the generic element type, so Gson builds PupItem objects.
    val type = object : TypeToken<MutableList<PupItem>>() {}.type
    return Gson().fromJson(s, type)
}


suspend fun saveUser(user: AgentLoginResult?) {
    // A null user is written as the JSON text null, which getUser parses back to null.
    val s = Gson().toJson(user);
    DataStoreUtils.saveStringData(userKey, s)
}

/**
 * Writes the same key as saveUser, but leaves the header, last user and user list untouched.
 */
suspend fun updateUser(user: AgentLoginResult?) {
    val s = Gson().toJson(user);
    DataStoreUtils.saveStringData(userKey, s)
}




suspend fun saveAgent(agentAuthInfo: AgentAuthInfo?) {
    val s = Gson().toJson(agentAuthInfo)
    DataStoreUtils.saveStringData(Agent_KEy, s)
}

//保存about信息
suspend fun saveAbout(about: AboutUsInfo?) {
    val s = Gson().toJson(about)
    DataStoreUtils.saveStringData(About_key, s)
}

suspend fun getAbout(): AboutUsInfo? {
    // There is no empty check; Gson returns null for an empty string, so an unsaved value yields
    // null.
    var s = DataStoreUtils.getData(About_key, "").first()
    return Gson().fromJson(s, AboutUsInfo::class.java)
}

suspend fun getAgent(): AgentAuthInfo? {
    var s = DataStoreUtils.getData(Agent_KEy, "").first()
    //代理
    return Gson().fromJson(s, AgentAuthInfo::class.java)
}

//保存最后的公告id
suspend fun setLastNoticeId(id: String) {
    val result = getUser()
    // With no stored user the key ends in the text null, so all such calls share one entry.
    val key = "$lastNoticeID${result?.agentNo}"
    DataStoreUtils.saveStringData(key, id)
}

suspend fun getLastNoticeId(): String? {
    val result = getUser()
    val key = "$lastNoticeID${result?.agentNo}"
    // Falls back to "0" when no id was saved for this agent.
    return DataStoreUtils.getData(key, "0").first()
}


//保存上一次设置的用户
suspend fun setLastUser(user: AgentLoginResult?) {
    // Null is stored as an empty string, which getLastUser maps back to null.
    val s = if (user == null) "" else Gson().toJson(user)
    DataStoreUtils.saveStringData(lastUserKey, s)
}

@JvmName("setLastUserOf")
suspend fun AgentLoginResult?.setLastUser() = setLastUser(this)

//获取用户列表
suspend fun getUserList(): MutableMap<String, AgentLoginResult> {
    val s = DataStoreUtils.getData(userListKey, "").first()
    return if (TextUtils.isEmpty(s)) {
        mutableMapOf<String, AgentLoginResult>()
    } else {
        val type = object : TypeToken<MutableMap<String, AgentLoginResult>>() {}.type
        val g: MutableMap<String, AgentLoginResult>? = Gson().fromJson(s, type)
        // Gson may yield null, for example for the JSON text null, so an empty map is used
        // instead.
        g ?: mutableMapOf()
    }
}

suspend fun addUserList(user: AgentLoginResult) {
    val userList = getUserList()
    // Keyed by username, so a repeat login replaces the earlier entry for that name.
    userList[user.username] = user
    saveUserList(userList)
}

suspend fun saveUserList(map: MutableMap<String, AgentLoginResult>) {
    val s = Gson().toJson(map)
    DataStoreUtils.saveStringData(userListKey, s)
}

suspend fun logoutUser() {
    // Only the current user is cleared; the last user and the user list stay stored.
    DataStoreUtils.saveStringData(userKey, "")
    //使账号登出；
    OtherSDKUtils.exitAccountSdk(BaseApp.appContext)
}

suspend fun getLastUser(): AgentLoginResult? {
    val s = DataStoreUtils.getData(lastUserKey, "").first()
    return if (TextUtils.isEmpty(s)) {
        null
    } else {
        Gson().fromJson(s, AgentLoginResult::class.java)
    }
}

suspend fun setVoiceState(enable: Boolean) {
    DataStoreUtils.saveBooleanData(voiceEnable, enable)
}

suspend fun getVoice(): Boolean {
    // Voice counts as enabled until a value is saved.
    return DataStoreUtils.getData(voiceEnable, true).first()
}
