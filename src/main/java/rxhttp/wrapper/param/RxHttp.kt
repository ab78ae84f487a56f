/*
 * Builds OkHttp calls from a typed Param. The companion picks a Param for each request kind and
 * wraps it in the matching RxHttp subclass. That subclass's chained setters fill in headers, query
 * and body fields, and each setter returns the subclass itself through the recursive R type.
 * newCall is the one place a request is built: it resolves the url, lets RxHttpPlugins adjust the
 * Param, and uses a client that carries any per-request timeouts. BaseRxHttp adds a reified
 * toAwaitResponse that parses the reply with ResponseParser.
 */
package rxhttp.wrapper.param

import com.google.gson.JsonObject
import com.zx.lib_net.dialog.NetConstant
import com.zx.lib_net.parser.ResponseParser
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import okhttp3.Call
import rxhttp.Await
import rxhttp.toAwait
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.CallFactory
import rxhttp.wrapper.parse.Parser

/**
 * The project's generated RxHttp family: RxHttp.get / postForm / postJson over the runtime's
 * Params. A relative url is resolved against NetConstant.BASE_URL when the call is made.
 */
open class RxHttp<P : Param<P>, R : RxHttp<P, R>> protected constructor(val param: P) : BaseRxHttp() {

    /**
     * Zero means unset, so newCall keeps the shared client's own value for that phase, and a
     * timeout of exactly 0 cannot be asked for here.
     */
    private var connectTimeoutMillis = 0L
    private var readTimeoutMillis = 0L
    private var writeTimeoutMillis = 0L

    /**
     * The cast holds because each subclass names itself as R, e.g. RxHttpFormParam extends
     * RxHttp<FormParam, RxHttpFormParam>.
     */
    @Suppress("UNCHECKED_CAST")
    private fun self(): R = this as R

    fun connectTimeout(millis: Long): R = self().also { connectTimeoutMillis = millis }

    fun readTimeout(millis: Long): R = self().also { readTimeoutMillis = millis }

    fun writeTimeout(millis: Long): R = self().also { writeTimeoutMillis = millis }

    fun addHeader(key: String, value: String): R = self().also { param.addHeader(key, value) }

    fun add(key: String, value: Any?): R = self().also { param.add(key, value) }

    fun addQuery(key: String, value: Any?): R = self().also { param.addQuery(key, value) }

    fun addAllQuery(map: Map<String, *>): R = self().also { param.addAllQuery(map) }

    override fun newCall(): Call {
        // Rewrites param.url in place. A later newCall then sees an absolute url and leaves it
        // unchanged.
        param.url = addDefaultDomainIfAbsent(param.url)
        val request = RxHttpPlugins.onParamAssembly(param).buildRequest()
        var client = RxHttpPlugins.getOkHttpClient()
        // A new client is built only if some timeout was set. readTimeout(5000) alone gives a 5 s
        // read timeout, and the other timeouts stay those of the shared client.
        if (connectTimeoutMillis != 0L || readTimeoutMillis != 0L || writeTimeoutMillis != 0L) {
            client = client.newBuilder().apply {
                if (connectTimeoutMillis != 0L) connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                if (readTimeoutMillis != 0L) readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                if (writeTimeoutMillis != 0L) writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS)
            }.build()
        }
        return client.newCall(request)
    }

    companion object {
        @JvmStatic
        fun get(url: String, vararg formatArgs: Any?) = RxHttpNoBodyParam(Param.get(format(url, *formatArgs)))

        @JvmStatic
        fun postForm(url: String, vararg formatArgs: Any?) = RxHttpFormParam(Param.postForm(format(url, *formatArgs)))

        @JvmStatic
        fun postJson(url: String, vararg formatArgs: Any?) = RxHttpJsonParam(Param.postJson(format(url, *formatArgs)))

        /**
         * With no format arguments the url is used verbatim, so a literal % in the url is not run
         * through String.format. get("a/%d", 3) gives a/3.
         */
        private fun format(url: String, vararg formatArgs: Any?) =
            if (formatArgs.isEmpty()) url else String.format(url, *formatArgs)

        private fun addDefaultDomainIfAbsent(url: String): String =
            if (url.startsWith("http://") || url.startsWith("https://")) url
            else NetConstant.BASE_URL.trimEnd('/') + "/" + url.trimStart('/')
    }
}

/**
 * Leaves newCall to RxHttp. The member toAwaitResponse turns the reified T into a java Type, so
 * generic types such as List<String> reach the parser intact.
 */
abstract class BaseRxHttp : CallFactory {

    /** Member twin of the toAwaitResponse extensions, for callers that import neither. */
    @OptIn(ExperimentalStdlibApi::class)
    inline fun <reified T> toAwaitResponse(): Await<T> =
        toAwait(wrapResponseParser<T>(typeOf<T>().javaType))

    companion object {
        /** The project's parser (@Parser "Response"): unwraps BaseResult<T>. */
        @JvmStatic
        fun <T> wrapResponseParser(type: Type): Parser<T> = ResponseParser(type)
    }
}

class RxHttpNoBodyParam(param: NoBodyParam) : RxHttp<NoBodyParam, RxHttpNoBodyParam>(param)

open class RxHttpFormParam(param: FormParam) : RxHttp<FormParam, RxHttpFormParam>(param) {
    fun addAll(map: Map<String, *>): RxHttpFormParam = apply { param.addAll(map) }
}

open class RxHttpJsonParam(param: JsonParam) : RxHttp<JsonParam, RxHttpJsonParam>(param) {
    fun addAll(map: Map<String, *>): RxHttpJsonParam = apply { param.addAll(map) }

    fun addAll(jsonObject: JsonObject): RxHttpJsonParam = apply { param.addAll(jsonObject) }

    fun addAll(jsonObject: String): RxHttpJsonParam = apply { param.addAll(jsonObject) }
}
