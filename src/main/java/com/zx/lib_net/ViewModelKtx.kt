/*
 * Two launch helpers run block in a coroutine whose exception handler passes a failure to
 * ExceptionUtil.catchException when mismanage is true, then calls onError. Because onComplete sits
 * in finally, on failure it runs before the handler. The ViewModel version also raises appLoading
 * before block and clears it after onComplete.
 */
package com.zx.lib_net

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

fun ViewModel.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (e: Throwable) -> Unit = {},
    onComplete: () -> Unit = {},
    mismanage: Boolean = true,//异常是否异常统一处理
    appLoading: MutableStateFlow<Boolean> = MutableStateFlow(true)
) {
    // Cancellation never reaches this handler, so a cancelled coroutine skips onError but still
    // runs onComplete.
    viewModelScope.launch(CoroutineExceptionHandler { _, e ->

        if (mismanage) {//true代表异常交由ExceptionUtil统一处理
            ExceptionUtil.catchException(e)

        }
        onError(e)

    }) {//捕获异步逻辑
        try {
            // The default appLoading is a new flow nobody else holds, so only a flow the caller
            // passes in can show loading.
            appLoading.value = true

            block()
        } finally {
            onComplete()//生命周期结束
            appLoading.value = false

        }
    }
}



fun CoroutineScope.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (e: Throwable) -> Unit = {},
    onComplete: () -> Unit = {},
    mismanage: Boolean = true,//异常是否异常统一处理
    showLoading: Boolean = true,//callers pass false; this launch has no loading state to show
) {


    launch(CoroutineExceptionHandler { _, e ->

        if (mismanage) {//true代表异常交由ExceptionUtil统一处理
            ExceptionUtil.catchException(e)
        }

        onError(e)

    }) {//捕获异步逻辑
        try {
            block()
        } finally {
            onComplete()//生命周期结束
        }
    }
}
