/*
 * Turns a network or parsing failure into a short toast message. catchException tests the
 * throwable against known types in a fixed order and stops at the first match. HTTP status
 * failures go to catchHttpException, which maps the status code to a message. Every message
 * reaches the toast through normal.
 */
package com.zx.lib_net

import android.accounts.NetworkErrorException
import com.google.gson.stream.MalformedJsonException
import com.google.gson.JsonSyntaxException
import com.zx.base.utils.ToastUtils
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

internal object ExceptionUtil {

    /**捕获异常，弹出异常消息*/
    fun catchException(e: Throwable) {
        if (e is HttpStatusCodeException) {
            //HTTP异常，该异常是由无效200-300的HTTP错误引起的
            catchHttpException(e.statusCode, e.message)
            return
        }
        // Checked before InterruptedIOException, its superclass, so timeouts get their own
        // message.
        if (e is SocketTimeoutException) {
            //Socket超时异常
            normal("连接服务器超时")
            return
        }
        if (e is UnknownHostException || e is NetworkErrorException) {
            //网络异常
            normal("网络异常，请稍后重试")
            return
        }
        if (e is MalformedJsonException || e is JsonSyntaxException) {
            //解析数据异常
            normal("服务器返回数据异常")
            return
        }
        if (e is InterruptedIOException) {
            //连接异常
            normal("服务器连接失败，请稍后重试")
            return
        }
        // Besides the toast, this publishes the message on RxHttpManager.tokenExpired so
        // collectors can react; a null message is published as empty.
        if (e is TokenExpiredException) {
            normal(e.msg)
            //通知token过期
            RxHttpManager.tokenExpired.value = e.msg ?: ""
            return
        }
        if (e is ParseException) {
            if (!e.message.isNullOrBlank()) {
                //解析数据异常
                normal(e.message)
            } else {
                //解析数据异常
                normal("请求服务器异常(" + e.errorCode + ")")
            }
            return
        }
        if (e is ConnectException) {
            //连接服务器失败
            normal("连接服务器失败，请检查网络后重试")
            return
        }
        // Cancelled requests end silently, without a toast.
        if (e is CancellationException) {
            return
        }

        //未知错误
        normal("未知错误：" + e.javaClass.name)
    }

    /**处理服务器返回的错误code*/
    fun catchHttpException(errorCode: Int, msg: String?) {
        // Success codes show nothing. Other codes go through catchHttpExceptionCode, whose
        // branches are tried in order, so 500 gets the server message, 404 the client one and 302
        // the unknown one.
        if (errorCode in 200..299) {
            return
        }

        normal(catchHttpExceptionCode(errorCode))
    }

    private fun normal(errorMsg: String?) {
        ToastUtils.normal(errorMsg ?: "")
    }

    /**服务器code，错误处理*/
    private fun catchHttpExceptionCode(errorCode: Int) = when (errorCode) {
        in 500..600 -> "连接服务器异常($errorCode)"
        in 400..500 -> "请求服务器异常($errorCode)"
        else -> "未知错误($errorCode)"
    }
}
