// Stand-in for the RxHttp runtime (not served): reads a response body into a (generic) type
// with Gson; a String target gets the body text.
package rxhttp.wrapper.utils

import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response

/** Reads the body as rawType<types...>, e.g. BaseResult<User>. */
fun <R> Response.convertTo(rawType: Class<*>, vararg types: Type): R =
    convert(if (types.isEmpty()) rawType else TypeToken.getParameterized(rawType, *types).type)

fun <R> Response.convert(type: Type): R {
    val text = body?.string() ?: throw IOException("empty body")
    @Suppress("UNCHECKED_CAST")
    if (type == String::class.java) return text as R
    return GsonUtil.fromJson(text, type)
}
