package com.welsara.jzx.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zx.base.utils.LiveDataBus
import com.zx.lib_web.WECHAT_PAY
import com.zx.other_sdk.WeChatShareUtils

/**
 * WeChat calls this activity back with the pay result; its errCode (0 paid, -1 failed, -2
 * cancelled) goes to the open web page as getPayResult.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatShareUtils.api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatShareUtils.api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LiveDataBus.getInstance().with(WECHAT_PAY, String::class.java).postValue(resp.errCode.toString())
        }
        finish()
    }
}
