/*
 * Receives the RichAuth SDK init result. On success it disables debug mode, sets a 10-second
 * timeout and starts number pre-fetch through the view model, storing the outcome in isPre. On
 * failure it only logs.
 */
package com.welsara.agent.login.ui.screen

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.welsara.agent.login.vm.LoginVM
import com.rich.oauth.callback.InitCallback
import com.rich.oauth.core.RichAuth
import com.rich.oauth.util.RichLogUtil

/**
 * context must be an Activity, because onInitSuccess casts it.
 */
class LoginInitCallback(
    private val model: LoginVM,
    private val context: Context,
    private val isPre: MutableState<Boolean>
) : InitCallback {

    override fun onInitSuccess() {
        RichLogUtil.e("onInitSuccess")
        RichAuth.getInstance().setDebugMode(false)
        //设置超时时间
        RichAuth.getInstance().setOverTime(10 * 1000)
        //发起本机号码校验（预取号），结果写入 isPre
        model.preLogin(context as Activity) {
            isPre.value = it
        }
    }

    override fun onInitFailure(errorMsg: String) {
        RichLogUtil.e("onInitFailure")
    }

}
