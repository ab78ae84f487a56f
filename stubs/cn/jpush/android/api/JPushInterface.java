// Stand-in for the JPush SDK (not served): push is a service of another host. This keeps the
// registration and alias state the app sets, and answers alias requests through the app's
// JPushMessageReceiver (see JPushHost), as the real SDK answers asynchronously.
package cn.jpush.android.api;

import android.content.Context;

import cn.jiguang.api.utils.JCollectionAuth;

public class JPushInterface {

    static boolean inited;
    static boolean debugMode;
    static int badgeNumber;
    static String registrationId = "";
    static String alias;

    public static void init(Context context) {
        inited = true;
        JPushHost.register(context.getApplicationContext());
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    /** The result arrives at the receiver's onAliasOperatorResult with the same sequence. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        int errorCode = inited ? 0 : JPushMessage.ERROR_NOT_INITED;
        if (errorCode == 0) alias = newAlias;
        JPushHost.aliasResult(context, sequence, newAlias, errorCode);
    }

    public static void deleteAlias(Context context, int sequence) {
        int errorCode = inited ? 0 : JPushMessage.ERROR_NOT_INITED;
        String old = alias;
        if (errorCode == 0) alias = null;
        JPushHost.aliasResult(context, sequence, old, errorCode);
    }

    /** Empty until the device is registered (after init and the collection consent). */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    static boolean canRegister() {
        return inited && JCollectionAuth.isAuth();
    }
}
