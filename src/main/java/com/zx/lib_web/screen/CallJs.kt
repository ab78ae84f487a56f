package com.zx.lib_web.screen

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

/**
 * Runs the page's JS function [fn] with string arguments: fn('a','b'). Quotes, backslashes and line
 * breaks in the arguments are escaped so each stays one JS string literal.
 */
@JvmName("callJsOn")
fun WebView?.callJs(fn: String, vararg args: String) {
    val webView = this ?: return
    // With the args "a" and "it's", the script is fn('a','it\'s'). With no args, it is fn().
    val script = args.joinToString(",", "$fn(", ")") { "'" + escapeJs(it) + "'" }
    // evaluateJavascript must run on the main thread, so calls from other threads are posted to
    // it.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        webView.evaluateJavascript(script, null)
    } else {
        Handler(Looper.getMainLooper()).post { webView.evaluateJavascript(script, null) }
    }
}

fun callJs(webView: WebView?, fn: String, vararg args: String) = webView.callJs(fn, *args)

/**
 * Backslashes are escaped first, so the backslashes added for quotes are not doubled. U+2028 and
 * U+2029 count as line ends in older JS and would split the literal.
 */
private fun escapeJs(text: String): String = text
    .replace("\\", "\\\\")
    .replace("'", "\\'")
    .replace("\"", "\\\"")
    .replace("\n", "\\n")
    .replace("\r", "\\r")
    .replace("\u2028", "\\u2028")
    .replace("\u2029", "\\u2029")
