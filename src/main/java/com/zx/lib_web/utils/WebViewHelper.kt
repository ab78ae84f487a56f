/*
 * Writes cookies into the WebView CookieManager for a URL's host. It extracts the host, removes
 * all existing cookies, sets each map entry plus Domain and Path entries, and flushes them to
 * storage.
 */
package com.zx.lib_web.utils

import android.content.Context
import android.text.TextUtils
import android.webkit.CookieManager

import java.net.URI
import java.net.URISyntaxException

object WebViewHelper {

    fun synCookies(url: String, cookies: Map<String, String>) {
        val domain = getDomain(url)
        if (TextUtils.isEmpty(domain)) {
            return
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeAllCookies(null)
        for ((key, value) in cookies)
            cookieManager.setCookie(domain, "$key=$value")
        cookieManager.setCookie(domain, "Domain=$domain")
        cookieManager.setCookie(domain, "Path=/")
        cookieManager.flush()
    }

    /**
     * Returns the URL's host. An empty or unparseable URL is returned unchanged, and a parseable
     * URL with no host gives null, which makes synCookies return early.
     */
    private fun getDomain(url: String): String? {
        if (TextUtils.isEmpty(url)) {
            return url
        }
        return try {
            URI(url).host
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            url
        }
    }

    fun init(context: Context) {}
}
