/*
 * Builds a POST form request that adds an encryptStr header each time its body is produced, then
 * lets FormParam build the body.
 */
package com.zx.lib_net.formparam

import okhttp3.RequestBody
import rxhttp.wrapper.param.FormParam
import rxhttp.wrapper.param.Method

class PostEncryptFormParam(url: String) : FormParam(url, Method.POST) {
    override fun getRequestBody(): RequestBody {
        getBodyParam()
        //比如头部传入字段加密
        addHeader("encryptStr", "加密的字符串")
        return super.getRequestBody()
    }
}
