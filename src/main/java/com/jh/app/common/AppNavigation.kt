/*
 * Builds the app's single navigation host and the app-wide reactions around it. The NavHost
 * registers the splash, guide and main destinations and several feature graphs, handing each graph
 * callbacks that navigate through the shared controller, log in or out, or answer a WebView
 * through callJs. Outside the host, a popup box opens web pages or the preview screen, one effect
 * returns to login when the network layer reports an expired token, and another opens a web page
 * for one kind of push message. Most callbacks launch on a scope tied to this composition, and
 * logout() is the common way back to the login screen.
 */
package com.jh.app.common

import android.text.TextUtils
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.google.gson.JsonObject
import com.jh.app.common.screen.GuideScreen
import com.jh.app.common.screen.SplashScreen
import com.welsara.agent.acquisition.acquisitionGraph
import com.welsara.agent.home.homeGraph
import com.welsara.agent.login.LoginResetPsdUtils
import com.welsara.agent.login.LoginRoute
import com.welsara.agent.login.loginGraph
import com.welsara.agent.my.myGraph
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.utils.LiveDataBus
import com.zx.common.JPUSH_MSG_KEY
import com.zx.common.appLoading
import com.zx.common.appNavController
import com.zx.common.bean.PushData
import com.zx.common.repository.H5Path
import com.zx.common.user.getUser
import com.zx.common.user.logoutUser
import com.zx.common.vm.BaseViewModel
import com.zx.common.vm.BrandTypeVM
import com.zx.double_recording.DRRoute
import com.zx.double_recording.drSdkGraph
import com.zx.lib_net.RxHttpManager
import com.zx.lib_web.WebSdk
import com.zx.lib_web.screen.callJs
import com.zx.lib_web.webSdkGraph
import com.zx.permission_interception.PopUpBox
import kotlinx.coroutines.launch

@Composable
fun AppNavigation(brandTypeVM: BrandTypeVM) {
    val navController = appNavController.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val baseVM: BaseViewModel = viewModel()
    Box(modifier = Modifier.fillMaxSize()) {
        NavHost(navController = navController, startDestination = AppRoute.Splash.route) {
            composable(route = AppRoute.Splash.route) {
                SplashScreen()
            }
            composable(route = AppRoute.Guide.route) {
                GuideScreen(navController = navController)
            }
            // Main carries one string argument after a slash; callers below pass "/0" or a path
            // from the web layer, and MainScreen receives only the controller.
            composable(
                route = AppRoute.Main.route.plus("/{route}"),
                arguments = listOf(navArgument("route") { type = NavType.StringType }),
            ) {
                MainScreen(navController)

            }
            loginGraph({
                // Runs only when a stored user exists. Account SDKs are initialised before the
                // first-login check, and its callback always moves to Main, keeping Login below it
                // because popUpTo is not inclusive.
                scope.launch {
                    getUser()?.let { user ->
                        AppSDKInit.loginAccountInit(context, user)
                        LoginResetPsdUtils.netFirstLoginResetPsd(lifecycleOwner) { isFirstLogin, url ->
                            navController.navigate(AppRoute.Main.route.plus("/0")) { popUpTo(LoginRoute.Login.route) }
                            // A null url counts as empty, so the reset screen opens only on a
                            // first login with a real url, pushed above Main.
                            if (isFirstLogin && url?.isNotEmpty() == true) {
                                navController.navigate(LoginRoute.ResetPwd.route.plus("/${user.username}/$url"))
                            }
                        }
                    }
                }
            }, { navController.logout() }, brandTypeVM)

            homeGraph()
            // Login and my graphs share the same logout path, so both end with the login screen as
            // the only back stack entry.
            myGraph({ navController.logout() }, )
            acquisitionGraph()

            webSdkGraph(callLogout = {
                LoginResetPsdUtils.logout(ac = lifecycleOwner) {
                    navController.logout()
                }
            }, { path ->
                scope.launch {
                    navController.navigate(AppRoute.Main.route.plus("/$path")) {
                        // launchSingleTop plus popUpTo Main (its registered pattern) keeps a single
                        // Main entry instead of stacking one per call.
                        launchSingleTop = true
                        popUpTo(AppRoute.Main.route.plus("/{route}"))
                    }
                }
            }, onEdit = {
                scope.launch {
                    navController.navigate(LoginRoute.UpdateUser.route)
                }
            }, onLoginSwitch = { username, verificationCode ->
                scope.launch {
                    // A login started from the web layer repeats the normal post-login steps but
                    // skips the first-login reset check.
                    LoginResetPsdUtils.login(lifecycleOwner, username, verificationCode) {
                        AppSDKInit.loginAccountInit(context, it)
                        navController.navigate(AppRoute.Main.route.plus("/0")) { popUpTo(LoginRoute.Login.route) }
                    }
                }
            }, checkAgentPermission = { webView ->
                scope.launch {
                    // The permission result is passed to the page's checkResult function as text.
                    baseVM.checkAgentPermission {
                        callJs(webView, "checkResult", it.toString())
                    }
                }
            }, getConfigToH5 = { webView ->
                scope.launch {
                    val user = getUser()
                    val data = JsonObject()
                    // With no stored user, Gson writes switchAccount as JSON null.
                    data.addProperty("switchAccount", user?.isPhoneLogin)
                    callJs(webView, "getConfingToH5", data.toString())
                }
            }, onWebOpen = { title, url ->

            }, navHostController = navController)
            //双录SDK
            drSdkGraph(navController = navController, loadingFlag = appLoading)
        }
    }
    //通用弹窗
    PopUpBox(onRealName = {
        WebSdk.startWeb(navController, H5Path.AGENT_H5_REAL_NAME)
    }, onPreview = {
        navController.navigate(DRRoute.Preview.route)
    }, onCountDown = {
        WebSdk.startWeb(navController, H5Path.AGENT_H5_COUNT_DOWN)
    }, onPayFail = {
        WebSdk.startWeb(navController, H5Path.AGENT_H5_PAYFAIL)
    }, onWebOpen = { url ->
        WebSdk.startWeb(navController, url)
    }, onRequestLogin = {

    })

    //token过期
    val tokenExpired = RxHttpManager.tokenExpired.collectAsState()
    // Keyed on the token text, so the effect reruns on every new value the flow emits.
    LaunchedEffect(tokenExpired.value) {
        if (!TextUtils.isEmpty(tokenExpired.value)) {
            // Clearing the value first means the rerun caused by this reset sees an empty string
            // and does nothing, so one expiry causes one logout.
            RxHttpManager.tokenExpired.value = ""
            scope.launch {
                // logoutUser runs in its own coroutine and is not awaited, so the navigation below
                // can happen before it finishes.
                logoutUser()
            }
            navController.logout()
        }
    }
    //监听推送
    LaunchedEffect(Unit) {
        // Registered once per composition, with an observer bound to the lifecycle owner.
        val liveData = LiveDataBus.getInstance().with(JPUSH_MSG_KEY, PushData::class.java)
        liveData.observe(lifecycleOwner) {
            if (it != null) {
                // Setting the value to null marks the message as handled, so the same push is not
                // acted on again.
                liveData.value = null
                if (!TextUtils.isEmpty(it.jumpType)) {
                    // Only AUDIT_FAILED_ID is handled, opening jumpUrl appended to the web agent
                    // base host; any other jump type is ignored.
                    if ("AUDIT_FAILED_ID" == it.jumpType) {
                        WebSdk.startWeb(navController, BaseUrlHelper.webAgentBaseHost + it.jumpUrl)
                    }
                }
            }
        }
    }

}

/**
 * Navigates to login and clears everything below it.
 */
internal fun NavHostController.logout() {
    this.navigate(LoginRoute.Login.route) {
        // The pop runs while the navigation options are being built, before the navigation itself.
        // It removes the first back stack entry and all entries above it, inclusively. On an empty
        // stack nothing is popped.
        this@logout.currentBackStack.value.firstOrNull()?.let {
            this@logout.popBackStack(it.destination.id, true)
        }
    }
}
