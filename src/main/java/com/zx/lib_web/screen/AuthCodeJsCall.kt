/*
 * Sends an authorization code to the loaded page by calling its getAuthCode JavaScript function
 * through the current WebView.
 */
package com.zx.lib_web.screen

import android.webkit.WebView
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import kotlinx.coroutines.CoroutineScope

/**
 * 授权码回传JSCall
 */
class AuthCodeJsCall(
    private val authCode: String?,
    private val myWebView: State<WebView?>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val webView by myWebView
        // A null authCode throws here.
        webView.callJs("getAuthCode", authCode!!)
    }
}
