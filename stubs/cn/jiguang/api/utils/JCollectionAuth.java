// Stand-in for the JCore SDK (not served): the user's consent to data collection. The push
// stand-in registers the device only once init has run and this consent is given.
package cn.jiguang.api.utils;

import android.content.Context;

import cn.jpush.android.api.JPushHost;

public class JCollectionAuth {

    private static boolean auth;

    public static void setAuth(Context context, boolean isAuth) {
        auth = isAuth;
        JPushHost.register(context.getApplicationContext());
    }

    public static boolean isAuth() {
        return auth;
    }
}
