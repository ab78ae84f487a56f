/*
 * Builds a POST JSON request whose body is the body parameters serialized to JSON by Gson, passed
 * through encrypt with the key RxHttp, and sent as the resulting bytes typed as UTF-8 JSON.
 */
package com.zx.lib_net.formparam

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.wrapper.param.JsonParam
import rxhttp.wrapper.param.Method
import rxhttp.wrapper.utils.GsonUtil

class PostEncryptJsonParam(url: String) : JsonParam(url, Method.POST) {
    private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
    override fun getRequestBody(): RequestBody {
        // With no body parameters the text handed to encrypt is the empty string.
        val paramStr = if (bodyParam == null) "" else GsonUtil.toJson(bodyParam)
        val encrypted: ByteArray = encrypt(paramStr, "RxHttp")!! // 对JsonObject字符串加密

        return encrypted.toRequestBody(MEDIA_TYPE_JSON)
    }

    private fun encrypt(content: String, password: String): ByteArray? {
        return null
    }
}
