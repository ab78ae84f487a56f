/*
 * Holds the agent number, token and loading flow that initData replaces, and opens web pages by
 * navigating to the Web route. Both startWeb forms skip empty URLs, prefix any URL that does not
 * contain http with BaseUrlHelper.webAgentBaseHost, and URL-encode the result so its slashes stay
 * inside the single {url} path segment.
 */
package com.zx.lib_web

import android.text.TextUtils
import androidx.navigation.NavHostController
import com.zx.base.baseurl.BaseUrlHelper
import java.net.URLEncoder
import kotlinx.coroutines.flow.MutableStateFlow

object WebSdk {
    /**
     * 代理号
     */
    var agentNo = ""

    var token = ""

    var appLoading: MutableStateFlow<Boolean> = MutableStateFlow(false)

    fun initData(agentNo: String, token: String, appLoading: MutableStateFlow<Boolean>) {
        this.agentNo = agentNo
        this.token = token
        this.appLoading = appLoading
    }

    /**
     * A call with only a controller and a URL resolves to this overload, which always restores
     * state and launches single top.
     */
    fun startWeb(navController: NavHostController, url: String) {
        if (TextUtils.isEmpty(url))return
        navController.navigate(
            "${WebRoute.Web.route}/${
                URLEncoder.encode(
                    if (url.contains("http")) url else BaseUrlHelper.webAgentBaseHost + url
                )
            }",
        ) {
            this.restoreState = true
            this.launchSingleTop = true
        }
    }

    /**
     * 其他控件层
     * @param url url地址
     */
    fun startWeb(
        navController: NavHostController,
        url: String,
        launchSingleTop: Boolean = true,
        restoreState: Boolean = true
    ) {
        if (TextUtils.isEmpty(url))return
        navController.navigate(
            "${WebRoute.Web.route}/${
                URLEncoder.encode(
                    if (url.contains("http")) url else BaseUrlHelper.webAgentBaseHost + url
                )
            }",
        ) {
            this.restoreState = restoreState
            this.launchSingleTop = launchSingleTop
        }
    }


}
