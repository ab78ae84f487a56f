// Stand-in for the JPush SDK (not served): the receiver the app extends. The push host
// (cn.jpush.android.api.JPushHost) broadcasts to it; onReceive hands each event to its callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String EXTRA_PAYLOAD = "cn.jpush.android.PAYLOAD";
    public static final String KIND_REGISTER = "register";
    public static final String KIND_ALIAS = "alias";
    public static final String KIND_OPENED = "opened";
    public static final String KIND_ARRIVED = "arrived";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (KIND_REGISTER.equals(kind)) {
            onRegister(context, (String) payload);
            // Here the connection is only ever reported as up, once after each registration
            // broadcast. The real SDK calls onConnected whenever its push connection opens or
            // drops.
            onConnected(context, true);
        } else if (KIND_ALIAS.equals(kind)) {
            onAliasOperatorResult(context, (JPushMessage) payload);
        } else if (KIND_OPENED.equals(kind)) {
            onNotifyMessageOpened(context, (NotificationMessage) payload);
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotifyMessageArrived(context, (NotificationMessage) payload);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {}

    /** Like a tap on a notification: brings the app's launch activity up. */
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {}

    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {}

    public void onRegister(Context context, String registrationId) {}

    public void onConnected(Context context, boolean isConnected) {}

    public void onCommandResult(Context context, CmdMessage cmdMessage) {}

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {}

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {}

    public void onMultiActionClicked(Context context, Intent intent) {}
}
