/*
 * Provides launch helpers, one on a ViewModel's scope and one on any coroutine scope, that run a
 * suspending block, stretch its run to at least RequestDelay milliseconds and then call
 * onComplete. Failures go to a CoroutineExceptionHandler, which passes them to ExceptionUtil
 * unless mismanage is false and then calls onError. The ViewModel variant also sets a loading flow
 * around the work.
 */
package com.zx.common.ktx

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zx.common.RequestDelay
import com.zx.lib_net.ExceptionUtil

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

fun ViewModel.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = {},
    onComplete: () -> Unit = {},
    mismanage: Boolean = true,
    loading: MutableStateFlow<Boolean> = MutableStateFlow(true,)
) {
    val handler = CoroutineExceptionHandler { _, e ->
        if (mismanage) {
            ExceptionUtil.catchException(e)
        }
        onError.invoke(e)
    }
    viewModelScope.launch(handler) {
        try {
            // loading is set true before the block and reset in finally, so it ends false on
            // success, failure or cancellation.
            loading.value = true
            val time = System.currentTimeMillis()
            block.invoke(this)
            // Keep the job running for at least one second
            if (System.currentTimeMillis() - time < RequestDelay) {
                // If RequestDelay were 1000 and the block took 300 ms, the job would wait about
                // 700 ms more.
                delay(RequestDelay - (System.currentTimeMillis() - time))
            }
        } finally {
            onComplete.invoke()
            loading.value = false
        }

    }
}

fun CoroutineScope.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = {},
    onComplete: () -> Unit = {},
    mismanage: Boolean = true
) {
    val handler = CoroutineExceptionHandler { _, e ->
        if (mismanage) {
            ExceptionUtil.catchException(e)
        }
        onError.invoke(e)
    }
    launch(handler) {
        try {
            val time = System.currentTimeMillis()
            block.invoke(this)
            // Keep the job running for at least one second
            if (System.currentTimeMillis() - time < RequestDelay) {
                delay(RequestDelay - (System.currentTimeMillis() - time))
            }
        } finally {
            onComplete.invoke()
        }
    }
}
