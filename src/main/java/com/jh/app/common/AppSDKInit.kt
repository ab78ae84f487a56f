package com.jh.app.common

import android.app.Application
import android.content.Context
import com.zx.common.appLoading
import com.zx.common.bean.AgentLoginResult
import com.zx.double_recording.DRSdk
import com.zx.lib_net.RxHttpManager
import com.zx.lib_web.WebSdk
import com.zx.other_sdk.OtherSDKUtils

const val UM_APP_KEY = "jzx_umeng_app_key" //友盟应用key
const val WX_APP_ID = "wx_jzx_app_id" //微信应用id

/**
 * SDK start: what may run only after the privacy agreement, and what follows each login.
 */
object AppSDKInit {

    /**
     * Run only once, after the agreement is accepted. The network layer is set up before the other
     * SDKs.
     */
    fun agreeNormalInit(app: Application) {
        RxHttpManager.init(app)
        // WeChat starts inside through WeChatShareUtils.initUtils (the wx key is not empty).
        OtherSDKUtils.agreeAgreementInitSdk(app, UM_APP_KEY, WX_APP_ID, loading = appLoading)
    }

    /**
     * Runs on every login and account switch. The token goes both to WebSdk and to the request
     * headers, and agentNo goes to every SDK.
     */
    fun loginAccountInit(context: Context, user: AgentLoginResult) {
        WebSdk.initData(user.agentNo, user.token, appLoading)
        DRSdk.initData(user.agentNo, appLoading)
        OtherSDKUtils.loginInSdk(context, user.agentNo)
        RxHttpManager.setHeaders(user.token)
    }
}
