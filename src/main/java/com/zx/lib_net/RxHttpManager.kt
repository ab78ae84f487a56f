/*
 * Configures and starts the app's RxHttp networking. init adds a cookie store to the shared OkHttp
 * builder, optionally forces direct connections and certificate pinning, builds the client into
 * RxHttpPlugins, then installs default request headers. setHeaders can later be called again, for
 * example with a token, to replace those headers.
 */
package com.zx.lib_net

import android.content.Context
import com.zx.base.BaseApp
import com.zx.base.utils.MetaDataUtils
import com.zx.lib_net.dialog.NetConstant
import java.io.File
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.CertificatePinner
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.cookie.CookieStore

object RxHttpManager {

    private var plugins: RxHttpPlugins? = null

    /**
     * As a StateFlow it keeps only the latest message, and setting an equal value twice does not
     * notify collectors again.
     */
    val tokenExpired = MutableStateFlow("")//token是否过期

    fun init(
        context: Context,
        noProxy: Boolean = true,
        pins: Set<CertificatePinner.Pin> = setOf(),
    ) {
        NetConstant.BASE_URL

        //配置ssl
        if (!noProxy) {
            //配置okhttp
            OkHttp.builder
                .cookieJar(CookieStore(File(context.externalCacheDir, "RxHttpCookie")))
        } else {
            // Default branch: every URI is sent without a proxy, connection failures are ignored,
            // and the given pins, none by default, are enforced.
            OkHttp.builder.cookieJar(CookieStore(File(context.externalCacheDir, "RxHttpCookie")))
                .proxySelector(object : ProxySelector() {
                    override fun select(uri: URI): List<Proxy> =
                        Collections.singletonList<Proxy>(Proxy.NO_PROXY)

                    override fun connectFailed(
                        uri: URI,
                        sa: SocketAddress,
                        ioe: IOException,
                    ) {
                    }
                })
                .certificatePinner(CertificatePinner.Builder().apply {
                        for (pin in pins)
                            this.pins.add(pin)
                    }.build())
        }
        plugins = RxHttpPlugins
            .init(OkHttp.builder.build())
            .setDebug(BaseApp.APP_LOG_SWITCH, true, 2)
        setHeaders()
    }

    fun setHeaders(token: String = "") {
        // Does nothing before init has run; each call replaces the previous assembly callback, so
        // only the latest token is sent.
        if (RxHttpPlugins.isInit()) {
            plugins?.setOnParamAssembly { param ->
                param?.apply {
                    addHeader("appCode", "AGENT_ANDROID")
                    //设备品牌类型
                    addHeader("brandType", MetaDataUtils.getBrandType())
                    //token
                    if (token.isNotEmpty()) {
                        addHeader("token", token)
                    }
                    //版本号
                    addHeader("appVersion", BaseApp.versionName)
                }
            }
        }
    }
}
