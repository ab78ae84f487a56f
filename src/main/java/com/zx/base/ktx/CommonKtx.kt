/*
 * Provides Compose click modifiers that drop repeated taps. debouncedClickable wraps
 * Modifier.clickable with a callback that runs onClick only while an enabled flag is set. Each tap
 * clears the flag and restarts a timer that sets it again after delayMillis. The two helpers pass
 * a fresh remembered interaction source and no indication, so taps show no ripple.
 */
package com.zx.base.ktx

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun Modifier.clickableNotBg(onClick: () -> Unit): Modifier = composed {
    val mInteractionSource = remember { MutableInteractionSource() }  //不触发 wave
    debouncedClickable(interactionSource = mInteractionSource, indication = null, onClick = onClick)
}

fun Modifier.clickableShape(radius: Dp = 4.dp, onClick: () -> Unit): Modifier = composed {
    val mInteractionSource = remember { MutableInteractionSource() }  //不触发 wave
    debouncedClickable(interactionSource = mInteractionSource, indication = null, onClick = onClick)
}

/**
 * delayMillis 连续点击的间隔时间
 */
fun Modifier.debouncedClickable(
    interactionSource: MutableInteractionSource?,
    indication: Indication?,
    onClickLabel: String? = null,
    role: Role? = null,
    delayMillis: Long = 500L,
    onClick: () -> Unit
): Modifier = composed {
    // The scope ends when this modifier leaves composition, cancelling any pending timer along
    // with the remembered state.
    val coroutineScope = rememberCoroutineScope()
    val clickEnabled = remember { mutableStateOf(true) }  //click 状态
    val job = remember { mutableStateOf<Job?>(null) }  //准备点击时 启动一个job
    // Keyed on onClick and delayMillis so a new lambda or interval rebuilds the callback;
    // clickEnabled and job survive the rebuild.
    val clickCallBack = remember(onClick, coroutineScope, delayMillis) {
        {
            // With delayMillis 500, a tap at 0 ms runs onClick, and a tap at 300 ms is ignored but
            // restarts the timer, so taps work again from 800 ms, not 500 ms.
            if (clickEnabled.value) {
                clickEnabled.value = false
                onClick()
                // Cancelling first keeps only one re-enable timer alive.
                job.value?.cancel()
                job.value = coroutineScope.launch {
                    delay(delayMillis)
                    clickEnabled.value = true
                }
            } else {
                job.value?.cancel()
                job.value = coroutineScope.launch {
                    delay(delayMillis)
                    clickEnabled.value = true
                }
            }
        }
    }

    Modifier.clickable(
        interactionSource = interactionSource,
        indication = indication,
        onClickLabel = onClickLabel,
        role = role,
        onClick = clickCallBack,
    )
}
