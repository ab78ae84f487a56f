/*
 * Builds WebVM instances for a ViewModelProvider. It holds the context, start URL, navigation
 * controller and the callbacks a web page can trigger, and adapts each callback to the nullable
 * form WebVM takes.
 */
package com.zx.lib_web.vm

import android.content.Context
import android.webkit.WebView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import com.zx.lib_web.bean.JsInteractiveBean

class WebVMFactory(
    var context: Context,
    val url: String,
    var navController: NavHostController,
    var logout: () -> Unit,
    var goHome: (String) -> Unit,
    var updateAccount: () -> Unit,
    var switchAccounts: (String, String) -> Unit,
    var getCheckPermission: (WebView) -> Unit,
    var getConfigToApp: (WebView) -> Unit,
    var other: (WebView, JsInteractiveBean) -> Unit
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Ignores modelClass and casts the new WebVM to T. A null home argument becomes "0" and a null
     * verification code becomes an empty string.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // WebVM hands on nullable values (the WebView may be gone); a call without one is dropped.
        return WebVM(
            context, url, navController, logout, { goHome(it ?: "0") }, updateAccount,
            { username, verificationCode -> switchAccounts(username, verificationCode ?: "") },
            { it?.let(getCheckPermission) }, { it?.let(getConfigToApp) },
            { view, bean -> view?.let { other(it, bean) } }
        ) as T
    }
}
