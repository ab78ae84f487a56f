/*
 * Runs a 60-second verification-code countdown and publishes the button label as a state flow,
 * updated every second and reset to its initial text when the count ends.
 */
package com.zx.common.vm

import android.os.CountDownTimer

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

open class MsgViewModel : BaseViewModel() {

    var timeStr = MutableStateFlow("获取验证码")
    private val cdTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors, so 59500 ms left shows 59秒后重试.
            timeStr.value = "${millisUntilFinished / 1000}秒后重试"
        }

        override fun onFinish() {
            timeStr.value = "获取验证码"
        }
    }

    fun starTimer(){
        viewModelScope.launch {
            // Cancelling before start makes a repeat call restart the count from 60 seconds.
            cdTimer.cancel()
            cdTimer.start()
        }
    }

    override fun onCleared() {
        cdTimer.cancel()
    }
}
