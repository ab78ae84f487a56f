/*
 * Handles JPush SDK callbacks, mostly by logging them. Only a tapped notification does more: its
 * extras JSON is parsed into PushData and posted on LiveDataBus under JPUSH_MSG_KEY, then the home
 * screen is opened so an observer of that key can route from there. Alias results log an extra
 * success line only for a non-empty alias with the add sequence.
 */
package com.zx.other_sdk.jpush

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.zx.base.utils.LiveDataBus
import com.zx.base.utils.NavigationManager
import com.zx.common.JPUSH_MSG_KEY
import com.zx.common.bean.PushData

class PushReceiver : JPushMessageReceiver() {
    /**
     * Sequence numbers for alias requests, echoed back in JPushMessage.sequence so results can be
     * told apart; only the add value is checked here.
     */
    companion object {
        const val ALIAS_ADD_SEQUENCE = 1001
        const val ALIAS_DELETE_SEQUENCE = 2001
    }

    private val TAG = "JpushRecevier"

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        LogUtils.d(TAG, "[onMessage] ${customMessage.toString()}")
    }

    //        用户收到推送后点击通知,才会在此该方法回调
    override fun onNotifyMessageOpened(context: Context, notificationMessage: NotificationMessage?) {
        LogUtils.d(TAG, "[onNotifyMessageOpened] ${notificationMessage.toString()}")
        super.onNotifyMessageOpened(context, notificationMessage)
        val extras = notificationMessage?.notificationExtras
        // A null message or a null or empty extras string stops here, so nothing is posted and no
        // navigation happens.
        if (extras.isNullOrEmpty()) return
        // AppNavigation observes this key and opens the page the push's jumpType names
        LiveDataBus.getInstance().with(JPUSH_MSG_KEY, PushData::class.java)
            .postValue(Gson().fromJson(extras, PushData::class.java))
        // postValue hands the data to the main thread later, so home opens in this same call while
        // the value reaches observers once they are active.
        NavigationManager.navigateToHome(context)
    }

    //    收到消息推送时调用
    override fun onNotifyMessageArrived(context: Context, notificationMessage: NotificationMessage?) {
        LogUtils.d(TAG, "[onNotifyMessageArrived] ${notificationMessage.toString()}")
        val extras = notificationMessage?.notificationExtras
        // Arrived notifications only have their extras checked; no data is posted and no page is
        // opened.
        if (extras.isNullOrEmpty()) return
    }

    //    通知被关闭时调用
    override fun onNotifyMessageDismiss(context: Context?, notificationMessage: NotificationMessage?) {
        LogUtils.d(TAG, "[onNotifyMessageDismiss] $notificationMessage")
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        LogUtils.d(TAG, "[onRegister] $registrationId")
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        LogUtils.d(TAG, "[onConnected] $isConnected")
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        LogUtils.d(TAG, "[onCommandResult] $cmdMessage")
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        LogUtils.d(TAG, "onAliasOperatorResult ${jPushMessage.toString()}" + " resId: " +
                JPushInterface.getRegistrationID(context)
        )
        // The inner if is this one's body, so the success line needs both a non-empty alias and
        // sequence 1001; delete results (2001) log nothing extra.
        if (!TextUtils.isEmpty(jPushMessage?.alias))
            if (jPushMessage?.sequence == ALIAS_ADD_SEQUENCE) LogUtils.d(TAG, "别名设置成功")
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        LogUtils.d(TAG, "onMobileNumberOperatorResult ${jPushMessage.toString()}")
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    /**
     * Left empty, so multi-action button clicks are ignored.
     */
    override fun onMultiActionClicked(context: Context, intent: Intent) {
    }
}
