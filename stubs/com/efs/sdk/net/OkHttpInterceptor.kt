// Stand-in for Umeng APM's network collector (com.efs.sdk.net, not served): a network
// interceptor that passes each request on unchanged.
package com.efs.sdk.net

import okhttp3.Interceptor
import okhttp3.Response

class OkHttpInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
