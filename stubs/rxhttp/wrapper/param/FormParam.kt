// Stand-in for the RxHttp runtime (not served): a request with a url-encoded form body.
package rxhttp.wrapper.param

import okhttp3.FormBody
import okhttp3.RequestBody

open class FormParam(url: String, method: Method) : Param<FormParam>(url, method) {

    private val bodyParam = mutableListOf<Pair<String, Any?>>()

    fun getBodyParam(): List<Pair<String, Any?>> = bodyParam

    override fun add(key: String, value: Any?): FormParam {
        bodyParam.add(key to value)
        return this
    }

    fun addAll(map: Map<String, *>): FormParam {
        map.forEach { (k, v) -> add(k, v) }
        return this
    }

    /**
     * Always url-encoded here, whereas RxHttp's FormParam can also send multipart bodies with
     * files.
     */
    override fun getRequestBody(): RequestBody = FormBody.Builder().apply {
        bodyParam.forEach { (k, v) -> add(k, v?.toString() ?: "") }
    }.build()
}
