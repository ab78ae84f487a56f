/*
 * Turns JSON messages from a WebView page into calls on native callbacks that the hosting screen
 * supplies. The page calls one bridge method with a JSON string, which Gson parses into a
 * JsInteractiveBean. Its type string picks a branch, which reads named entries from its data map
 * and passes them to the matching callback. Unknown types go to a catch-all callback, and any
 * exception raised while parsing or dispatching is caught and only logged.
 */
package com.zx.lib_web.widget

import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.zx.base.BaseApp
import com.zx.base.rxtool.RxClipboardTool
import com.zx.base.utils.ToastUtils
import com.zx.lib_web.bean.JsInteractiveBean
import com.zx.lib_web.bean.WeChatPayBean

/**
 * Every callback defaults to a no-op except logout, so a caller must always provide logout and may
 * leave the others unset, in which case those message types are silently ignored.
 */
class JsInterface(
    var setBackEnable: (Boolean) -> Unit = {},
    val setActionButtonText: (String) -> Unit = {},
    val callPhoneNum: (String) -> Unit = {},
    val saveToAlbum: (String, Boolean) -> Unit = { _, _ -> },
    val goHome: (String) -> Unit = {},
    val takePhotoForOcr: (String, String) -> Unit = { _, _ -> },
    val uploadComponentImage: () -> Unit = { },
    val showRightItem: (String, String, String) -> Unit = { _, _, _ -> },
    val hideRightItem: () -> Unit = {},
    val getToken: () -> Unit = {},
    val showOrgTip: (Boolean) -> Unit = {},
    val goToWechatPay: (WeChatPayBean) -> Unit = {},
    val goToWechatMini: (String, String, String) -> Unit = { _, _, _ -> },
    val ocrQrcodeSn: () -> Unit = {},
    var hideNavigationBar: () -> Unit = {},
    var showNavigationBar: () -> Unit = {},
    var openNewWindow: (String) -> Unit = {},
    var pageFinish: () -> Unit = {},
    var setTitle: (Int, Int, Int) -> Unit = { _, _, _ -> },
    var setState: (Boolean, Int, Boolean) -> Unit = { _, _, _ -> },
    var logout: () -> Unit,
    var goToWechatAuth: () -> Unit = {},
    var getConfigToApp: () -> Unit = {},
    var onRightClick: () -> Unit = {},
    var other: (JsInteractiveBean) -> Unit = {},
    var switchAccounts: (String, String) -> Unit = { _, _ -> },
    var getCheckPermission: () -> Unit = {},
    var updateAccount: () -> Unit = {},
) {

    // Android exposes this method to page JavaScript and runs it on a WebView background thread,
    // not the main thread, so callbacks that touch views must switch threads themselves.
    @JavascriptInterface
    fun jsToAppfun(resultJson: String) {
        // The try also wraps every callback call, so an exception thrown inside any callback is
        // swallowed and logged here as well.
        try {
            // Gson returns null for empty input, which the null-safe run below skips, while
            // malformed JSON throws and lands in the catch.
            val jsInteractiveBean: JsInteractiveBean? =
                Gson().fromJson(resultJson, JsInteractiveBean::class.java)
            // Inside run, type, data and this refer to the parsed bean, so each branch reads its
            // fields directly.
            jsInteractiveBean?.run {
                when (type) {
                    // 保存文件，
                    "saveFile" -> {
                        // A missing key or missing data map makes this toString return the text
                        // "null" rather than a null value, and every branch below that reads data
                        // has the same behavior.
                        val url = data?.get("url").toString()
                        // The false flag marks a plain file URL, while the two image branches
                        // below pass true.
                        saveToAlbum(url, false)
                    }
                    // 打电话
                    "callPhoneNum" -> {
                        val phone = data?.get("phone").toString()
                        callPhoneNum(phone)
                    }
                    // 保存图片，，base64
                    "savePhoto" -> {
                        val base64 = data?.get("base64").toString()
                        saveToAlbum(base64, true)
                    }
                    //保存图片
                    "saveToAlbum" -> {
                        // savePhoto and saveToAlbum both pass true, so the callback gets the same
                        // flag whether the string is base64 content or an image URL.
                        var imgUrl = data?.get("imgUrl").toString()
                        saveToAlbum(imgUrl, true)
                    }
                    // 跳到首页
                    "jumpToHome" -> {
                        var page = data?.get("page").toString()
                        // Empty or missing page values fall back to "0", for example
                        // {"type":"jumpToHome"} calls goHome("0").
                        page = if (TextUtils.isEmpty(page) || page == "null") "0" else page
                        goHome(page)
                    }
                    // 拍照OCR识别
                    "takePhotoForOcr" -> {
                        val hintTxt = data?.get("hintTxt").toString()
                        val cameraType = data?.get("type").toString()
                        takePhotoForOcr(hintTxt, cameraType)
                    }
                    // 上传组件图片
                    "uploadComponentImage" -> {
                        uploadComponentImage()
                    }
                    // 打开原生右上角按钮
                    "showRightItem" -> {
                        val title = data?.get("title").toString()
                        // This local type shadows the bean's type, which is harmless because the
                        // branch has already been chosen.
                        val type = data?.get("type").toString()
                        val url = data?.get("url").toString()
                        showRightItem(title, type, url)
                    }
                    // 隐藏右上角菜单
                    "hideRightItem" -> {
                        hideRightItem()
                    }
                    // 设置返回按钮是否允许点击
                    "setBackEnable" -> {
                        // toBoolean is true only for "true" in any letter case, so a missing key
                        // ("null") or any other text gives false.
                        val enable = data?.get("enable").toString().toBoolean()
                        setBackEnable(enable)
                    }
                    "setActionButtonText" -> {
                        val text = data?.get("text").toString()
                        setActionButtonText(text)
                    }
                    // 获取token
                    "getToken" -> {
                        getToken()
                    }
                    // 是否显示机构提示
                    "showOrgTip" -> {
                        val show = data?.get("show").toString().toBoolean()
                        showOrgTip(show)
                    }
                    "copyText" -> {
                        val text = data?.get("text").toString()
                        // The text is copied through the application context, and a toast confirms
                        // the copy even if the text is the literal "null".
                        RxClipboardTool.copyText(BaseApp.appContext, text)
                        ToastUtils.normal("复制成功")
                    }
                    "hidenNavigationBar" -> {
                        hideNavigationBar()
                    }
                    "showNavigationBar" -> {
                        showNavigationBar()
                    }
                    "openNewWindow" -> {
                        val url = data?.get("url").toString()
                        openNewWindow(url)
                    }
                    "pageFinish" -> {
                        pageFinish()
                    }
                    "goToWechatPay" -> {
                        val nonceStr = data?.get("nonceStr").toString()
                        val mchId = data?.get("mchId").toString()
                        val prepayId = data?.get("prepayId").toString()
                        val signature = data?.get("signature").toString()
                        val orderTime = data?.get("orderTime").toString()
                        // All five fields are passed as strings, and missing ones arrive as "null"
                        // rather than failing here.
                        val bean = WeChatPayBean(
                            nonceStr,
                            mchId,
                            prepayId,
                            signature,
                            orderTime
                        )
                        goToWechatPay(bean)
                    }
                    // 微信授权
                    "goToWechatAuth" -> {
                        goToWechatAuth()
                    }
                    // 扫二维码识别SN
                    "ocrQrcodeSn" -> {
                        ocrQrcodeSn()
                    }
                    "setStateBar" -> { //设置状态栏颜色
                        val isNormal = data?.get("isNormal").toString().toBoolean()
                        // toInt throws NumberFormatException on "null" or non-integer text, so a
                        // missing or malformed color aborts the branch before setState and only a
                        // log line remains.
                        val stateBarColor = data?.get("stateBarColor").toString().toInt()
                        val isDark = data?.get("isDark").toString().toBoolean()
                        setState(isNormal, stateBarColor, isDark)
                    }
                    "setTitle" -> {
                        val titleBgColor = data?.get("titleBgColor").toString().toInt()
                        val titleColor =  data?.get("titleColor").toString().toInt()
                        val backIconColor = data?.get("backIconColor").toString().toInt()
                        // The callback receives background, back icon, then title color, which is
                        // not the order the values are read in.
                        setTitle(titleBgColor, backIconColor, titleColor)
                    }
                    "goToWechatMini" -> {
                        var miniId = data?.get("miniId").toString()
                        var miniprogramType = data?.get("miniprogramType").toString()
                        var url = data?.get("url").toString()
                        goToWechatMini(miniId, miniprogramType, url)
                    }
                    "getCofingToApp" -> {
                        getConfigToApp()
                    }
                    "onRightClick" -> {
                        onRightClick()
                    }
                    // 切换账号
                    "switchAccounts" -> {
                        // The key is read in lowercase, and the callback gets username first, then
                        // the code.
                        val verificationCode = data?.get("verificationcode").toString()
                        val username = data?.get("username").toString()
                        switchAccounts(username, verificationCode)
                    }
                    // 检查权限
                    "getCheckPermission" -> {
                        getCheckPermission()
                    }
                    // 更新账号
                    "updateAccount" -> {
                        updateAccount()
                    }
                    // 调用app退出接口
                    "exitAccount", "jsLogOut" -> {
                        logout()
                    }
                    else -> {
                        // Unrecognized types hand the whole parsed bean to the caller so that it
                        // can inspect type and data itself.
                        other(this)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only logged at debug level with the exception message, and nothing is
            // reported back to the page.
            Log.d("WebScreen", "web交互：${e.message}")
        }
    }
}
