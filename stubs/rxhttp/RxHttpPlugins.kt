// Stand-in for the RxHttp runtime (not served): global settings that every request reads —
// the OkHttp client, debug logging and the hook that decorates each request's Param.
package rxhttp

import android.util.Log
import okhttp3.OkHttpClient
import rxhttp.wrapper.param.Param

object RxHttpPlugins {

    private var okClient: OkHttpClient? = null
    private val defaultClient by lazy { OkHttpClient() }
    private var onParamAssembly: ((Param<*>) -> Param<*>?)? = null

    @JvmStatic
    var isDebug = false
        private set

    @JvmStatic
    fun init(okHttpClient: OkHttpClient): RxHttpPlugins {
        okClient = okHttpClient
        return this
    }

    @JvmStatic
    fun isInit(): Boolean = okClient != null

    @JvmStatic
    fun getOkHttpClient(): OkHttpClient = okClient ?: defaultClient

    /** [segmentPrint] and [indentSpaces] only shape the log output. */
    fun setDebug(debug: Boolean, segmentPrint: Boolean = false, indentSpaces: Int = -1): RxHttpPlugins {
        // Both shaping flags go unused here; RxHttp splits and indents logs by them.
        isDebug = debug
        return this
    }

    /** The decorator runs on every request's Param right before the request is built. */
    fun setOnParamAssembly(decorator: ((Param<*>) -> Param<*>?)?): RxHttpPlugins {
        onParamAssembly = decorator
        return this
    }

    @JvmStatic
    fun onParamAssembly(param: Param<*>): Param<*> = onParamAssembly?.invoke(param) ?: param

    internal fun log(msg: String) {
        if (isDebug) Log.d("RxHttp", msg)
    }
}
