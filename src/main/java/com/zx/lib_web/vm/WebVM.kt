/*
 * Owns one WebView and the observable UI state that its pages drive through a JavaScript bridge.
 * Construction runs initWeb, which builds the WebView once, configures it, and registers a
 * JsInterface whose callbacks either write the MutableStateFlow fields below or invoke the lambdas
 * passed into the constructor. Before loading, the URL gets an agentNo query parameter where
 * needed and the token cookie is synced. compressFile, saveImage and saveFile each wrap their work
 * in the lib_net launch helper, raising WebSdk.appLoading at the start and clearing it in the
 * final block. onCleared destroys the view and drops the reference.
 */
package com.zx.lib_web.vm

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.ui.graphics.Color
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import coil.Coil
import coil.request.ImageRequest
import com.zx.base.BaseApp
import com.zx.base.rxtool.RxImageTool
import com.zx.base.utils.ImgUtils
import com.zx.base.utils.ToastUtils
import com.zx.lib_net.launch
import com.zx.lib_web.WebSdk
import com.zx.lib_web.bean.JsInteractiveBean
import com.zx.lib_web.screen.RightItem
import com.zx.lib_web.screen.callJs
import com.zx.lib_web.utils.SoftHideKeyBoardUtil
import com.zx.lib_web.utils.WebViewHelper
import com.zx.lib_web.widget.JS_INTERFACE_NAME
import com.zx.lib_web.widget.JsInterface
import com.zx.other_sdk.WeChatShareUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import rxhttp.toDownloadAwait
import rxhttp.wrapper.param.RxHttp
import top.zibin.luban.Luban
import java.io.FileInputStream
import java.util.HashMap

/**
 * The constructor parameters are not stored as properties; they reach initWeb only through the
 * init block, so each callback is captured inside the JsInterface lambdas for the WebView's
 * lifetime.
 */
class WebVM(
    context: Context,
    webUrl: String,
    navController: NavHostController,
    logout: () -> Unit,
    goHome: (String?) -> Unit,
    updateAccount: () -> Unit,
    switchAccounts: (String, String?) -> Unit,
    getCheckPermission: (WebView?) -> Unit,
    getConfigToApp: (WebView?) -> Unit,
    other: (WebView?, JsInteractiveBean) -> Unit,
) : ViewModel() {

    /**
     * Work runs in viewModelScope, which uses the main dispatcher that WebView construction
     * requires. The null check makes repeated calls no-ops while a view already exists, so the
     * user-agent suffix and the JS interface are added only once per WebView.
     */
    fun initWeb(
        context: Context, webUrl: String, navController: NavHostController,
        logout: () -> Unit, goHome: (String?) -> Unit, updateAccount: () -> Unit,
        switchAccounts: (String, String?) -> Unit,
        getCheckPermission: (WebView?) -> Unit,
        getConfigToApp: (WebView?) -> Unit,
        other: (WebView?, JsInteractiveBean) -> Unit,
    ) {
        viewModelScope.launch {
        if (webView.value == null) {
            val web = WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Every option is set before loadUrl, so the first page load already uses them.
                settings?.run {
                    javaScriptEnabled = true
                    javaScriptCanOpenWindowsAutomatically = true
                    allowFileAccess = true
                    setRenderPriority(WebSettings.RenderPriority.HIGH)
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                    setSupportZoom(true)
                    builtInZoomControls = true
                    setUseWideViewPort(true)
                    setSupportMultipleWindows(true)
                    domStorageEnabled = true
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    loadWithOverviewMode = true
                    setGeolocationEnabled(true)
                    textZoom = 100
                    pluginState = WebSettings.PluginState.ON_DEMAND
                    // With LOAD_NO_CACHE, every load is fetched from the network instead of from
                    // the WebView cache.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    allowUniversalAccessFromFileURLs = false
                    allowFileAccessFromFileURLs = false
                    // Appends the agent number to the default user agent so pages can read it from
                    // every request. The suffix is added once, because this block runs only when a
                    // new WebView is created.
                    userAgentString += " ${WebSdk.agentNo}"
                }
                // JsInterface receives its callbacks positionally, so their order must match its
                // constructor; moving a lambda changes which JavaScript call triggers it. Each
                // callback only writes state or forwards to a constructor lambda.
                addJavascriptInterface(
                    JsInterface(
                        { showBack.value = it },
                        {
                            if (it == "完成") {
                                showRight.value = false
                            }
                            rightTxt.value = it
                            showRight.value = true
                        },
                        {
                            // The number is stored before the call flag is raised, so an observer
                            // reacting to call reads the current phone value.
                            phone.value = it
                            call.value = true
                        },
                        { imgUrl, isPic ->
                            if (imgUrl.isNotBlank()) {
                                // A blank URL only shows a toast. Otherwise the hint text, isPic
                                // and picUrl are filled in before showSavePermission flips, so the
                                // permission prompt sees complete data.
                                permissionHint.value = if (isPic)
                                    "保存图片至手机，需要获取手机读写权限。"
                                else
                                    "保存文件至手机，需要获取手机读写权限。"
                                this@WebVM.isPic.value = isPic
                                picUrl.value = imgUrl
                                showSavePermission.value = true
                            } else {
                                ToastUtils.normal("保存路径不能为空")
                            }
                        },
                        {
                            goHome(it)
                        }, { hint, token ->
                            permissionHint.value = if (TextUtils.isEmpty(hint)) "为了上传认证资料，需要获取您的相机和文件存储权限" else hint!!
                            isCustom.value = true
                            cameraType.value = token
                            valueCallback.value = null
                            showPermission.value = true
                        }, {
                            valueCallback.value = null
                            isCustom.value = true
                            valueCallback.value = null
                            showPermission.value = true
                        },
                        { title, user, imgUrl ->
                            rightItem.value = RightItem(title, user, imgUrl)
                            showRightItem.value = true
                        }, {
                            rightItem.value = null
                            showRightItem.value = false
                        }, {
                            this@WebVM.getToken.value = {

                            }
                        }, {
                            this@WebVM.showOrgTip.value = it
                        }, {
                            // Payment is only started when all five fields are non-empty; if any
                            // is missing, only a toast is shown.
                            if (!TextUtils.isEmpty(it.mchId) && !TextUtils.isEmpty(it.prepayId)
                                && !TextUtils.isEmpty(it.nonceStr)
                                && !TextUtils.isEmpty(it.orderTime)
                                && !TextUtils.isEmpty(it.signature)
                            ) {
                                viewModelScope.launch {
                                    WeChatShareUtils.pay(
                                        it.mchId,
                                        it.prepayId,
                                        it.nonceStr,
                                        it.orderTime,
                                        it.signature
                                    )
                                }
                            } else {
                                ToastUtils.normal("支付参数错误")
                            }
                        }, { miniId, miniprogramType, url ->
                            if (!TextUtils.isEmpty(miniId) && !TextUtils.isEmpty(miniprogramType) &&
                                !TextUtils.isEmpty(url)
                            ) {
                                viewModelScope.launch {
                                    WeChatShareUtils.goToMini(miniId, miniprogramType, url)
                                }
                            } else {
                                ToastUtils.normal("支付参数错误")
                            }
                        }, {
                            this@WebVM.ocrQrcodeSn.value = {

                            }
                        }, {
                            showTitleBar.value = false
                        }, {
                            showTitleBar.value = true
                        }, {
                            newUrl.value = it
                            openNewWindow.value = { url, state ->

                            }
                        }, {
                            // Navigation is posted to viewModelScope so popBackStack runs on the
                            // main thread even though the bridge call comes from a WebView thread.
                            viewModelScope.launch {
                                navController.popBackStack()
                            }
                        }, { bg, backBg, textColor ->
                            titleColor.value = Color(textColor)
                            titleBackColor.value = Color(bg)
                            backColor.value = Color(backBg)
                        }, { state, bg, hiddenClock ->
                            isNormal.value = state
                            stateBackColor.value = Color(bg)
                            isDark.value = hiddenClock
                        }, {
                            viewModelScope.launch {
                                logout()
                            }
                        }, {
                            viewModelScope.launch {
                                // The result of the WeChat login call is written into the global
                                // loading flag.
                                WebSdk.appLoading.value = WeChatShareUtils.loginWx()
                            }
                        }, {
                            // webView.value is read when the page calls, not captured at creation,
                            // so the callee gets the current view, or null after onCleared.
                            getConfigToApp(webView.value)
                        }, {
                            viewModelScope.launch {
                                callJs(webView.value, "onActionButtonClick")
                            }
                        }, {
                            other(webView.value, it)
                        }, { username, verificationCode ->
                            switchAccounts(username, verificationCode)
                        }, {
                            getCheckPermission(webView.value)
                        }, {
                            updateAccount()
                        }
                    ), JS_INTERFACE_NAME
                )
                val url = if (
                    webUrl.contains("agentNo=") || webUrl.contains("addAgent_step1") ||
                    webUrl.contains("AddCust")
                )
                    webUrl
                else
                    if (webUrl.contains("?"))
                        webUrl + "&agentNo=" + WebSdk.agentNo
                    else
                        webUrl + "?agentNo=" + WebSdk.agentNo

                val cookies = HashMap<String, String>().apply {
                    put("token", WebSdk.token)
                }
                // The token cookie is synced before loadUrl, so the first request already carries
                // it. The trim lambda removes leading and trailing characters up to the space code
                // point, as String.trim does.
                WebViewHelper.synCookies(url.trim { it <= ' ' }, cookies)

                loadUrl(url)
            }
            // The view is published only after loadUrl, so observers receive a view that has
            // already started loading.
            webView.value = web
        }
        }
    }

    var isHide = MutableStateFlow(true)

    /**
     * Null until initWeb's coroutine creates the view, and set back to null by onCleared.
     */
    val webView = MutableStateFlow<WebView?>(null)

    val showTitleBar = MutableStateFlow(true)

    val showOrgTip = MutableStateFlow(false)

    /**
     * The file-upload bridge callbacks reset this to null before raising showPermission.
     */
    val valueCallback = MutableStateFlow<ValueCallback<Array<Uri>>?>(null)

    val isCustom = MutableStateFlow(true)

    val showPermission = MutableStateFlow(false)

    val getToken = MutableStateFlow<(() -> Unit)?>(null)

    val showBack = MutableStateFlow(true)

    val rightTxt = MutableStateFlow("")

    val showRight = MutableStateFlow(true)

    val phone = MutableStateFlow("")

    val call = MutableStateFlow(false)

    val picUrl = MutableStateFlow("")
    val isPic = MutableStateFlow(true)

    val showSavePermission = MutableStateFlow(false)

    val rightItem = MutableStateFlow<RightItem?>(null)

    val showRightItem = MutableStateFlow(false)

    val newUrl = MutableStateFlow("")
    val all = MutableStateFlow(0)

    /**
     * The page sets newUrl together with this handler, so observers can read both when the handler
     * changes.
     */
    val openNewWindow = MutableStateFlow<((String, Int) -> Unit)?>(null)

    val ocrQrcodeSn = MutableStateFlow<(() -> Unit)?>(null)

    val permissionHint = MutableStateFlow("")

    val cameraType = MutableStateFlow("")

    var isNormal = MutableStateFlow(true)

    var titleBackColor = MutableStateFlow(Color.White)

    var stateBackColor = MutableStateFlow(Color.White)

    var isDark = MutableStateFlow(true)

    /**
     * Null until the page sends a title color set through the bridge.
     */
    var backColor = MutableStateFlow<Color?>(null)

    var titleColor = MutableStateFlow<Color?>(null)

    var keyBoardUtil: SoftHideKeyBoardUtil? = null

    // Runs after all state flows above are initialized
    init {
        // Because viewModelScope dispatches immediately when already on the main thread, the
        // WebView can be built inside this constructor call.
        initWeb(
            context, webUrl, navController, logout, goHome, updateAccount, switchAccounts,
            getCheckPermission, getConfigToApp, other
        )
    }

    /**
     * The history is cleared and the view destroyed before the reference is dropped, so no
     * observer keeps using a destroyed WebView.
     */
    override fun onCleared() {
        super.onCleared()
        webView.value?.clearHistory()
        webView.value?.destroy()
        webView.value = null
    }

    /**
     * Luban's ignoreBy(100) skips compression for files under 100 KB. The compressed file is read
     * fully into memory and passed to back as NO_WRAP Base64, a single line with no newlines.
     */
    fun compressFile(filePath: String, back: (String) -> Unit) {
        launch({
            WebSdk.appLoading.value = true
            val file = Luban.with(BaseApp.appContext).ignoreBy(100).load(filePath).get(filePath)
            val fileInputStream = FileInputStream(file)
            val bytes = fileInputStream.readBytes()
            fileInputStream.close()
            back(
                Base64.encodeToString(
                    bytes,
                    Base64.NO_WRAP
                )
            )
        }, {
        }, {
            WebSdk.appLoading.value = false
        })
    }

    fun saveImage(context: Context, url: String) {
        launch({
            WebSdk.appLoading.value = true
            // Any URL starting with "http", including https, is fetched through Coil. Everything
            // else is treated as a Base64 data URL.
            if (url.startsWith("http")) {
                val request = ImageRequest.Builder(context)
                    .data(url)
                    .build()
                // execute suspends until the request finishes, and drawable is null when loading
                // fails, which is handled as a save failure below.
                val image = Coil.imageLoader(context).execute(request).drawable

                if (image == null) {
                    ToastUtils.normal("图片保存失败")
                } else {
                    val bitmap = image.toBitmap()
                    ImgUtils.saveImageToGallery(context, bitmap) {
                        ToastUtils.normal(if (it) "图片已保存到相册" else "图片保存失败")
                    }
                }
            } else {
                val suffixList = listOf("jpeg", "jpg", "png")
                // Only the jpeg, jpg and png data-URL prefixes are stripped. For example,
                // data:image/png;base64,<payload> becomes <payload>, while any other prefix stays
                // in the string passed to the decoder.
                val base64 = url.replace("data:image/${suffixList[0]};base64,", "")
                    .replace("data:image/${suffixList[1]};base64,", "")
                    .replace("data:image/${suffixList[2]};base64,", "")
                // Base64.decode throws IllegalArgumentException on malformed input. Because the
                // failure surfaces inside the launch block, the final block still runs.
                val bytes = Base64.decode(base64, Base64.NO_WRAP)
                val bitmap = RxImageTool.bytes2Bitmap(bytes)

                if (bitmap != null) {
                    ImgUtils.saveImageToGallery(context, bitmap) {
                        ToastUtils.normal(if (it) "图片已保存到相册" else "图片保存失败")
                    }
                } else {
                    ToastUtils.normal("图片保存失败")
                }
            }
        }, {
        }, {
            WebSdk.appLoading.value = false
        })
    }

    fun saveFile(context: Context, url: String) {
        launch({
            WebSdk.appLoading.value = true
            // runCatching around await turns a failed download into a failure result instead of an
            // exception. On success, getOrNull holds the value the download produced, which the
            // toast shows after the prefix.
            val result = RxHttp.get(url)
                .toDownloadAwait(ImgUtils.getPath(context))
                .runCatching { await() }
            if (result.isSuccess) {
                ToastUtils.normal("文件已保存到" + result.getOrNull())
            } else {
                ToastUtils.normal("文件保存失败")
            }
        }, {
        }, {
            WebSdk.appLoading.value = false
        })
    }

}
