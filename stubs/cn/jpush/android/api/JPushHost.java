// Stand-in for the JPush service side (another host, not served): registers the device, and hands
// alias results and notifications to the app's receiver, the one the manifest declares for
// "cn.jpush.android.intent.RECEIVER_MESSAGE". A test or run hands it a message with
// notificationOpened / notificationArrived; alias() tells which alias the host holds.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public final class JPushHost {

    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";

    private JPushHost() {}

    /** The alias the host holds for this device, null when none is set. */
    public static String alias() {
        return JPushInterface.alias;
    }

    /** The user taps a notification whose extras are the given JSON text. */
    public static void notificationOpened(Context context, String title, String content, String extrasJson) {
        deliver(context, JPushMessageReceiver.KIND_OPENED, notification(title, content, extrasJson));
    }

    public static void notificationArrived(Context context, String title, String content, String extrasJson) {
        deliver(context, JPushMessageReceiver.KIND_ARRIVED, notification(title, content, extrasJson));
    }

    /** Registers the device once init has run and collection is allowed; no-op otherwise. */
    public static void register(Context context) {
        if (!JPushInterface.canRegister() || !JPushInterface.registrationId.isEmpty()) return;
        JPushInterface.registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        deliver(context, JPushMessageReceiver.KIND_REGISTER, JPushInterface.registrationId);
    }

    static void aliasResult(Context context, int sequence, String alias, int errorCode) {
        JPushMessage message = new JPushMessage();
        message.setSequence(sequence);
        message.setAlias(alias);
        message.setErrorCode(errorCode);
        deliver(context, JPushMessageReceiver.KIND_ALIAS, message);
    }

    private static NotificationMessage notification(String title, String content, String extrasJson) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = UUID.randomUUID().toString();
        message.notificationTitle = title;
        message.notificationContent = content;
        message.notificationExtras = extrasJson;
        return message;
    }

    private static void deliver(Context context, String kind, java.io.Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVER_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(JPushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
