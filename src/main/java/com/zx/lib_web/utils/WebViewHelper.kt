package com.zx.lib_web.utils

import android.content.Context
import android.text.TextUtils
import android.webkit.CookieManager

import java.net.URI
import java.net.URISyntaxException

object WebViewHelper {

    fun synCookies(url: String, cookies: Map<String, String>) {
        val domain = getDomain(url)
        // If the host can't be found, no cookies are touched.
        if (TextUtils.isEmpty(domain)) {
            return
        }
        val instance = CookieManager.getInstance()
        instance.setAcceptCookie(true)
        // Drops every existing cookie, not only this domain's, before writing the new set.
        instance.removeAllCookies(null)
        for ((key, value) in cookies)
            instance.setCookie(domain, "$key=$value")
        // Each setCookie call is a separate cookie string, so the Domain and Path entries are
        // stored as their own cookies.
        instance.setCookie(domain, "Domain=$domain")
        instance.setCookie(domain, "Path=/")
        // Persists the cookies to storage right away so a page loaded next sees them.
        instance.flush()
    }

    private fun getDomain(url: String): String? {
        if (TextUtils.isEmpty(url)) {
            // An unparsable URL falls back to the raw string, which is then used as the cookie
            // URL.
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
