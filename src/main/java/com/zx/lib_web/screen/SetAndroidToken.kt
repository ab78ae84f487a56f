/*
 * Passes the SDK token to the page through callJs under the name getAndroidToken, then clears the
 * model's token request value.
 */
package com.zx.lib_web.screen

import android.webkit.WebView

import androidx.compose.runtime.MutableState

import com.zx.lib_web.WebSdk
import com.zx.lib_web.vm.WebVM

suspend fun setAndroidToken(model: WebVM, screenWebView: MutableState<WebView>) {
    screenWebView.value.callJs("getAndroidToken", WebSdk.token)
    model.getToken.value = null
}
