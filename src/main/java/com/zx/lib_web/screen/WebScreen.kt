/*
 * Shows a WebView owned by WebVM under an optional title bar and a load progress bar, plus the
 * dialogs and share sheet that the model's state opens. The model's flows are collected into
 * Compose state. LaunchedEffects keyed on those values start side tasks such as token delivery, QR
 * scanning and opening a new window. UI callbacks write back into the model's flows, for example
 * the file-chooser callback and the camera flags. WeChat pay and auth results reach local states
 * from LiveDataBus; an effect passes each to the page and clears it so the next result fires
 * again. The screen's lifecycle resume and pause events are forwarded to the WebView.
 */
package com.zx.lib_web.screen

import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.bertsir.zbar.QrManager
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.zx.base.dialog.TipDialog
import com.zx.base.utils.LiveDataBus
import com.zx.base.utils.ToastUtils
import com.zx.base.widget.BackIcon
import com.zx.base.widget.SimpleButton
import com.zx.base.widget.TitleBar
import com.zx.dialog_normal.CallDialog
import com.zx.image_pickers.CameraPermissionOnly
import com.zx.image_pickers.SavePicturePermissionDialog
import com.zx.image_pickers.SetStatusBarColor
import com.zx.image_pickers.TakePicturePermissionDialog
import com.zx.lib_web.R
import com.zx.lib_web.WECHAT_AUTH
import com.zx.lib_web.WECHAT_PAY
import com.zx.lib_web.bean.JsInteractiveBean
import com.zx.lib_web.utils.QRManager
import com.zx.lib_web.vm.WebVM
import com.zx.lib_web.vm.WebVMFactory
import com.zx.lib_web.widget.CustomWebView
import com.zx.other_sdk.WeChatShareUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * H5 page: the WebView built by [WebVM], its title bar and the dialogs/sheets the page's bridge
 * messages open. WeChat pay/auth results arrive through [LiveDataBus] and go back to the page.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun WebScreen(
    url: String,
    logout: () -> Unit,
    goHome: (String) -> Unit,
    updateAccount: () -> Unit,
    switchAccounts: (String, String) -> Unit,
    getCheckPermission: (WebView) -> Unit,
    getConfigToApp: (WebView) -> Unit,
    other: (WebView, JsInteractiveBean) -> Unit,
    navController: NavHostController,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // viewModel() uses the factory only when no WebVM exists yet for this store owner, so a later
    // recomposition with a different url keeps the first model and its WebView.
    val model: WebVM = viewModel(
        factory = WebVMFactory(
            context, url, navController, logout, goHome, updateAccount, switchAccounts,
            getCheckPermission, getConfigToApp, other
        )
    )
    // Several of these stay State objects rather than delegated values because helpers below
    // receive the State and read .value when they run, not when the screen composes.
    val myWebView = model.webView.collectAsState()
    val showTitleBar by model.showTitleBar.collectAsState()
    val showBack = model.showBack.collectAsState()
    val rightTxt = model.rightTxt.collectAsState()
    val showRight = model.showRight.collectAsState()
    val rightItem = model.rightItem.collectAsState()
    val showRightItem = model.showRightItem.collectAsState()
    val showOrgTip = model.showOrgTip.collectAsState()
    val valueCallback = model.valueCallback.collectAsState()
    val newUrl = model.newUrl.collectAsState()
    val openNewWindow by model.openNewWindow.collectAsState()
    val getToken by model.getToken.collectAsState()
    val ocrQrcodeSn by model.ocrQrcodeSn.collectAsState()
    val phone by model.phone.collectAsState()
    val picUrl by model.picUrl.collectAsState()
    val isPic by model.isPic.collectAsState()
    val isCustom by model.isCustom.collectAsState()
    val cameraType by model.cameraType.collectAsState()
    val permissionHint by model.permissionHint.collectAsState()
    val titleColor by model.titleColor.collectAsState()
    val titleBackColor by model.titleBackColor.collectAsState()
    val backColor by model.backColor.collectAsState()
    val isNormal by model.isNormal.collectAsState()
    val stateBackColor by model.stateBackColor.collectAsState()
    val isDark by model.isDark.collectAsState()
    // Each dialog flag goes through showState, so the model only raises a request and the dialog
    // owns closing itself.
    val call = model.call.showState()
    val showPermission = model.showPermission.showState()
    val showSavePermission = model.showSavePermission.showState()
    // title and progress are written only by CustomWebView's callbacks; progress starts at 0, so
    // the bar shows until the page reports 100.
    val title = remember { mutableStateOf("") }
    val progress = remember { mutableStateOf(0) }
    val showTip = remember { mutableStateOf(false) }
    val showCameraTip = remember { mutableStateOf(false) }
    val showShare = remember { mutableStateOf(false) }
    val shareState = rememberModalBottomSheetState()
    // null means no WeChat result is waiting to be sent to the page.
    val payResult = remember { mutableStateOf<String?>(null) }
    val authCode = remember { mutableStateOf<String?>(null) }

    // WeChat results come back through the result activities (com.welsara.jzx.wxapi).
    DisposableEffect(lifecycleOwner) {
        val payChannel = LiveDataBus.getInstance().with(WECHAT_PAY, String::class.java)
        val authChannel = LiveDataBus.getInstance().with(WECHAT_AUTH, String::class.java)
        // Values posted before this page opened are not handed on again.
        val payObserver = LifecycleObserverAdapter { if (it != null) payResult.value = it as String }
        val authObserver = LifecycleObserverAdapter { if (it != null) authCode.value = it as String }
        // The page's timers and media pause with the screen.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> myWebView.value?.onResume()
                Lifecycle.Event.ON_PAUSE -> myWebView.value?.onPause()
                else -> {}
            }
        }
        // Clearing both channels before observing makes the first value a new observer receives
        // null, which the adapters drop.
        payChannel.value = null
        authChannel.value = null
        payChannel.observe(lifecycleOwner, payObserver)
        authChannel.observe(lifecycleOwner, authObserver)
        // The resume/pause observer is added here, and the disposer built from the same owner and
        // observer is what onDispose releases.
        lifecycleOwner.lifecycle.addObserver(observer)
        val disposer = LifecycleObserverDisposer(lifecycleOwner, observer)
        // Runs when lifecycleOwner changes or the screen leaves composition; removing the bus
        // observers stops results from writing into states of a composition that is gone.
        onDispose {
            payChannel.removeObserver(payObserver)
            authChannel.removeObserver(authObserver)
            disposer.dispose()
        }
    }
    // Keyed on the value, so resetting to null after delivery matters: if two payments both post
    // "0", the key goes "0" → null → "0" and the effect reruns; without the reset the key would
    // stay "0" and the second result would be lost.
    LaunchedEffect(payResult.value) {
        if (payResult.value != null) {
            PayResultJsCall(payResult.value, myWebView)(this)
            payResult.value = null
        }
    }
    LaunchedEffect(authCode.value) {
        if (authCode.value != null) {
            AuthCodeJsCall(authCode.value, myWebView)(this)
            authCode.value = null
        }
    }
    // Keyed on getToken alone: the token is set only if the WebView already exists when a new
    // non-null value arrives.
    LaunchedEffect(getToken) {
        val webView = myWebView.value
        if (getToken != null && webView != null) setAndroidToken(model, mutableStateOf(webView))
    }
    // The page's scan request (ocrQrcodeSn): camera permission, then the scanner; the code read
    // goes back to the page under the request's name.
    val permissionCamera = rememberMultiplePermissionsState(CameraPermissionOnly)
    // The result maps each permission to whether it was granted; one false is enough to show a
    // toast and skip scanning.
    val qrPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (it.containsValue(false)) {
            ToastUtils.normal("申请权限失败，请手动打开")
        } else {
            // A scan that returns null sends nothing to the page; a code is sent under the name
            // ocrQrcodeSn.
            QrManager.getInstance().init(QRManager.createQrConfig("终端条码", 2, "将取景框对准条形码，即可自动扫描"))
                .startScan(context as ComponentActivity) { code -> if (code != null) myWebView.value.callJs("ocrQrcodeSn", code) }
        }
    }
    // For a non-null request, checkCameraPermission gets the permission state, the tip flag and
    // the launcher; the lambda passed here is what starts the system permission request.
    LaunchedEffect(ocrQrcodeSn) {
        if (ocrQrcodeSn != null) {
            checkCameraPermission(permissionCamera, showCameraTip, model, this, qrPermission) { _, launcher ->
                launcher.launch(CameraPermissionOnly.toTypedArray())
            }
        }
    }
    // Opens a window only when openNewWindow is non-null, handing over the newUrl state as it is
    // at that moment.
    LaunchedEffect(openNewWindow) {
        if (openNewWindow != null) startOpenWindow(navController, model, newUrl)
    }

    // WebView history comes first: after A → B inside the page, back returns to A, and only with
    // no history left is the navigation entry popped.
    val back = {
        val webView = myWebView.value
        if (webView != null && webView.canGoBack()) webView.goBack() else navController.popBackStack()
    }
    // The handler is always enabled, so when showBack is false the system back press is consumed
    // and nothing happens.
    BackHandler { if (showBack.value) back() }

    // isNormal picks the title bar's background for the status bar; otherwise the separate
    // stateBackColor is used.
    SetStatusBarColor(if (isNormal) titleBackColor else stateBackColor, isDark)
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        if (showTitleBar) {
            // The right-side buttons are built only while the title bar is shown, and they share
            // the sheet state and tip flags with the dialogs below.
            val buttons = WebScreenButtons(
                showTip, myWebView, rightTxt, navController, rightItem, model, scope, shareState,
                showOrgTip, showRight, showRightItem, showShare,
            )
            TitleBar(
                left = {
                    if (showBack.value) {
                        // A null backColor means no tint, so the icon keeps its own colours.
                        BackIcon(filter = backColor?.let { ColorFilter.tint(it) }) { back() }
                    }
                },
                center = {
                    Text(
                        text = title.value,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 100.dp),
                        color = titleColor ?: MaterialTheme.colorScheme.secondary,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                },
                right = {
                    Row(verticalAlignment = Alignment.CenterVertically) { buttons.Content() }
                },
                backgroundColor = titleBackColor
            )
        }
        // The bar shows only for 0..99; a report of 100, or any value outside that range, hides
        // it.
        if (progress.value in 0..99) {
            LinearProgressIndicator(
                progress = { progress.value / 100f },
                modifier = Modifier.fillMaxWidth().height(2.dp)
            )
        }
        // Nothing is drawn until the model has built a WebView. A file chooser clears cameraType
        // and isCustom so that TakePicturePermissionDialog offers a choice rather than going
        // straight to the camera.
        myWebView.value?.let { webView ->
            CustomWebView(
                modifier = Modifier.fillMaxWidth().weight(1f),
                view = webView,
                onProgressChange = { progress.value = it },
                onReceivedTitle = { title.value = it },
                onShowFileChooser = { callback, _ ->
                    // The page's <input type="file">: pick or shoot, the path goes back through
                    // FileChooserResult.
                    model.valueCallback.value = callback
                    model.isCustom.value = false
                    model.cameraType.value = ""
                    model.showPermission.value = true
                },
            )
        }
    }

    // phone is the number the call dialog offers to dial.
    CallDialog(serviceNum = phone, show = call)
    TipDialog(show = showTip, title = "提示", content = "", isOneButton = true) {
        showTip.value = false
    }
    // Agreeing in the camera tip starts the same permission request as the scan flow, so its
    // result lands in qrPermission's callback.
    TipDialog(show = showCameraTip, title = "获取相机权限", content = "扫码功能需要获取相机权限", leftTxt = "拒绝", rightTxt = "同意") {
        qrPermission.launch(CameraPermissionOnly.toTypedArray())
    }
    // The same picUrl is saved as an image or as a file depending on isPic.
    SavePicturePermissionDialog(show = showSavePermission, content = permissionHint) {
        if (isPic) model.saveImage(context, picUrl) else model.saveFile(context, picUrl)
    }
    // An OCR photo (cameraType set) goes straight to the camera; otherwise ChoicePicDialog offers
    // camera or album.
    TakePicturePermissionDialog(
        show = showPermission,
        isSingleCamera = cameraType.isNotEmpty(),
        cameraTitle = cameraType,
        isCustom = isCustom,
        contentText = permissionHint,
        onDismiss = {
            if (valueCallback.value != null) scope.launch { FileChooserResult(null, model, valueCallback)(this) }
        },
    ) { path ->
        model.cameraType.value = ""
        // A pending chooser callback always gets an answer, even a null path, as onDismiss does
        // too. Without a callback, only a non-null path is compressed and sent to the page as
        // uploadComponentImage.
        if (valueCallback.value != null) {
            scope.launch { FileChooserResult(path, model, valueCallback)(this) }
        } else if (path != null) {
            model.compressFile(path) { myWebView.value.callJs("uploadComponentImage", it) }
        }
    }
    // The sheet is composed only while visible, so it must be shown through shareState, and
    // dismissing it just runs hide().
    if (shareState.isVisible) {
        ModalBottomSheet(onDismissRequest = { scope.launch { shareState.hide() } }, sheetState = shareState) {
            Column(modifier = Modifier.navigationBarsPadding().padding(16.dp)) {
                // Each entry pairs a button label with the WeChat scene it shares to: a chat
                // session or the timeline.
                listOf("微信好友" to SendMessageToWX.Req.WXSceneSession, "朋友圈" to SendMessageToWX.Req.WXSceneTimeline)
                    .forEach { (name, scene) ->
                        SimpleButton(onClick = {
                            scope.launch {
                                // hide() suspends until the sheet has closed, so sharing starts
                                // only after that; the shared link is the WebView's current url,
                                // or null when there is no WebView.
                                shareState.hide()
                                WeChatShareUtils.shareUrl(myWebView.value?.url, title.value, null, "", scene)
                            }
                        }, modifier = Modifier.fillMaxWidth().height(48.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Both buttons use the same share icon next to their label.
                                Box { ShareToolbar() }
                                Spacer(modifier = Modifier.size(8.dp))
                                Text(name, fontSize = 16.sp)
                            }
                        }
                    }
            }
        }
    }
}

/** A dialog's show flag fed from the model's request flow, which is reset once taken. */
@Composable
private fun MutableStateFlow<Boolean>.showState(): MutableState<Boolean> {
    // When the model sets the flow to true, the local show flag becomes true and the flow is reset
    // to false at once. The next true is then a new key, so it reopens the dialog even if the user
    // has already closed it.
    val request by collectAsState()
    val show = remember { mutableStateOf(false) }
    LaunchedEffect(request) {
        if (request) {
            show.value = true
            value = false
        }
    }
    return show
}

private val HelpToolbar: @Composable BoxScope.() -> Unit = {
    Image(
        painter = painterResource(R.mipmap.question_icon2),
        contentDescription = "提示",
        modifier = Modifier.size(18.dp)
    )
}
/**
 * Declared with a BoxScope receiver, so it is called from inside a Box; it draws an 18 dp share
 * icon with a content description for accessibility.
 */
private val ShareToolbar: @Composable BoxScope.() -> Unit = {
    Image(
        painter = painterResource(R.mipmap.icon_share),
        contentDescription = "分享",
        modifier = Modifier.size(18.dp)
    )
}
