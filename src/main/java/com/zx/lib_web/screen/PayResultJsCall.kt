/*
 * Forwards a payment result string to the page by calling its getPayResult JavaScript function
 * through the current WebView.
 */
package com.zx.lib_web.screen

import android.webkit.WebView
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import kotlinx.coroutines.CoroutineScope

/**
 * 支付结果改变
 */
class PayResultJsCall(
    private val payResult: String?,
    private val myWebView: State<WebView?>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val webView by myWebView
        // Throws if payResult is null.
        webView.callJs("getPayResult", payResult!!)
    }
}
