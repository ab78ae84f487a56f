// Stand-in for the RxHttp runtime (not served): a request whose body is one JSON object.
package rxhttp.wrapper.param

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.wrapper.utils.GsonUtil

open class JsonParam(url: String, method: Method) : Param<JsonParam>(url, method) {

    /** null until something is added; sent as "{}" then. */
    var bodyParam: MutableMap<String, Any?>? = null
        private set

    override fun add(key: String, value: Any?): JsonParam {
        (bodyParam ?: LinkedHashMap<String, Any?>().also { bodyParam = it })[key] = value
        return this
    }

    fun addAll(map: Map<String, *>): JsonParam {
        if (bodyParam == null) bodyParam = LinkedHashMap()
        map.forEach { (k, v) -> add(k, v) }
        return this
    }

    fun addAll(jsonObject: JsonObject): JsonParam =
        addAll(jsonObject.entrySet().associate { it.key to it.value as JsonElement })

    /** [jsonObject] is the text of one JSON object. */
    fun addAll(jsonObject: String): JsonParam = addAll(JsonParser.parseString(jsonObject).asJsonObject)

    override fun getRequestBody(): RequestBody =
        GsonUtil.toJson(bodyParam ?: emptyMap<String, Any?>())
            .toRequestBody("application/json; charset=utf-8".toMediaType())
}
