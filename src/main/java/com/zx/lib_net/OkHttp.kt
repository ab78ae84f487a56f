/*
 * Holds one shared OkHttp client builder, created lazily and only once even under concurrent
 * access. It sets connection retry, 15-second connect, read and write timeouts, and performance
 * collection hooks. RxHttpManager adds cookie, proxy and pinning settings to this same builder
 * before building the client.
 */
package com.zx.lib_net

import com.efs.sdk.net.OkHttpInterceptor
import com.efs.sdk.net.OkHttpListener
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object OkHttp {

    /**默认的读超时 15秒*/
    private const val READ_TIMEOUT : Long = 15
    /**默认的连接超时 15秒*/
    private const val CONNECT_TIMEOUT : Long = 15
    /**默认的写超时 15秒*/
    private const val WRITE_TIMEOUT : Long = 15

    /**okhttpClient 配置*/
    val builder : OkHttpClient.Builder by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
        OkHttpClient.Builder().apply {
            retryOnConnectionFailure(true)//断线重连
            connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)//设置超时时间
            readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)//设置读取超时时间
            writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)//设置写入超时时间
            eventListenerFactory(OkHttpListener.get())//性能健康采集
            addNetworkInterceptor(OkHttpInterceptor())//性能健康采集
        }
    }
}
