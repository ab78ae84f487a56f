/*
 * Registers the web destination in a navigation graph at websdk/index/{url} and hands the URL
 * argument plus all host callbacks to WebScreen. The constants name WeChat payment and
 * authorization actions.
 */
@file:JvmName("WebSdkKt")

package com.zx.lib_web

import android.webkit.WebView
import androidx.navigation.NavHostController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.zx.lib_web.bean.JsInteractiveBean
import com.zx.lib_web.screen.WebScreen

/**
 * 微信支付
 */
const val WECHAT_PAY = "WECHAT_PAY"
/**
 * 微信授权
 */
const val WECHAT_AUTH = "WECHAT_AUTH"

/**
 * @param goHome 主页
 * @param updateAccount 刷新参数
 */
fun NavGraphBuilder.webSdkGraph(
    callLogout: () -> Unit,
    goHome: (page: String) -> Unit,
    onEdit: () -> Unit,
    onLoginSwitch: (username: String, verificationCode: String) -> Unit,
    checkAgentPermission: (view: WebView) -> Unit,
    getConfigToH5: (view: WebView) -> Unit,
    onWebOpen: (view: WebView, jsInteractiveBean: JsInteractiveBean) -> Unit,
    navHostController: NavHostController,
) {
    // This pattern must match the string startWeb builds: the Web route followed by one encoded
    // URL segment.
    composable(
        "${WebRoute.Web.route}/{url}",
        arguments = listOf(
            navArgument("url") { type = NavType.StringType },
        )
    ) {
        // If the url argument is absent, the destination draws nothing.
        val url = it.arguments?.getString("url") ?: return@composable
        WebScreen(
            url,
            callLogout, goHome, onEdit, onLoginSwitch, checkAgentPermission,
            getConfigToH5, onWebOpen, navHostController,
        )
    }


}
