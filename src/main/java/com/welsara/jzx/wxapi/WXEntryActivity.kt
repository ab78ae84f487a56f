package com.welsara.jzx.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zx.base.utils.LiveDataBus
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zx.lib_web.WECHAT_AUTH
import com.zx.other_sdk.WeChatShareUtils

/**
 * WeChat calls this activity back after login (auth), share and mini-program launches. A granted
 * login's code goes to the open web page as getAuthCode; the other results only close it.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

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
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && resp.code != null) {
            LiveDataBus.getInstance().with(WECHAT_AUTH, String::class.java).postValue(resp.code)
        }
        finish()
    }
}
