// Stand-in for the RxHttp runtime (not served): the Gson instance requests and replies go
// through (nulls are written, as the callers send JSON null for missing values).
package rxhttp.wrapper.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

object GsonUtil {
    @JvmStatic
    val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun <T> fromJson(json: String, type: Type): T = gson.fromJson(json, type)
}
