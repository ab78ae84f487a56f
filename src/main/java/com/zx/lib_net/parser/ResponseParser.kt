/*
 * Parses each RxHttp response into a BaseResult envelope, returning its data for codes 200 and 91
 * and turning every other code into an exception. Code 98 with failCode 1001 becomes a
 * TokenExpiredException, so catching code can tell an expired token apart; all other failures
 * carry the code and message in a ParseException.
 */
package com.zx.lib_net.parser

import com.zx.lib_net.BaseResult
import com.zx.lib_net.TokenExpiredException
import okhttp3.Response
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser
import rxhttp.wrapper.utils.convertTo
import java.io.IOException
import java.lang.reflect.Type

open class ResponseParser<T> : TypeParser<T> {
    protected constructor() : super()
    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        // The parser's types become BaseResult's type arguments, so data is already read as T.
        val result: BaseResult<*> = response.convertTo(
            BaseResult::class.java,
            *types
        )
        var data = result.data  //获取data字段
        // When T is String and data is null, the message is returned instead, so a 200 reply with
        // no data still yields text.
        if (null == data && types[0] == String::class.java) {
            // 没有返回有效数据
            data = result.message
        }
        when (result.code) {
            200, 91 -> {
                @Suppress("UNCHECKED_CAST")
                return data as T
            }


            98 -> {
                when (result.failCode) {
                    "1001" -> {
                       throw TokenExpiredException(result.message)
                    }
                }
                throw ParseException(result.code.toString(), result.message, response)
            }


            else -> {
                throw ParseException(result.code.toString(), result.message, response)
            }

        }
    }

}
