// Stand-in for the RxHttp runtime (not served): one request's url, method, headers and query,
// turned into an OkHttp Request; subclasses give the body.
package rxhttp.wrapper.param

import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody

abstract class Param<P : Param<P>>(var url: String, val method: Method) {

    private val headers = Headers.Builder()
    private val queryParam = mutableListOf<Pair<String, Any?>>()

    @Suppress("UNCHECKED_CAST")
    protected fun self(): P = this as P

    fun addHeader(key: String, value: String): P {
        // Headers.Builder.set replaces any earlier value under this name, whereas RxHttp's
        // addHeader appends and leaves replacing to setHeader.
        headers.set(key, value)
        return self()
    }

    fun addQuery(key: String, value: Any?): P {
        queryParam.add(key to value)
        return self()
    }

    fun addAllQuery(map: Map<String, *>): P {
        map.forEach { (k, v) -> addQuery(k, v) }
        return self()
    }

    abstract fun add(key: String, value: Any?): P

    open fun getRequestBody(): RequestBody? = null

    fun buildRequest(): Request {
        val httpUrl = url.toHttpUrl().newBuilder().apply {
            queryParam.forEach { (k, v) -> addQueryParameter(k, v?.toString()) }
        }.build()
        return Request.Builder()
            .url(httpUrl)
            .headers(headers.build())
            .method(method.name, getRequestBody())
            .build()
    }

    companion object {
        @JvmStatic fun get(url: String) = NoBodyParam(url, Method.GET)
        @JvmStatic fun postForm(url: String) = FormParam(url, Method.POST)
        @JvmStatic fun postJson(url: String) = JsonParam(url, Method.POST)
    }
}

/** Everything added goes into the url's query. */
open class NoBodyParam(url: String, method: Method) : Param<NoBodyParam>(url, method) {
    override fun add(key: String, value: Any?) = addQuery(key, value)
}
