// Stand-in for the JCore SDK (not served): keeps the wake-up (self-start) switch.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    private static boolean wakeEnable = true;

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnable = enable;
    }
}
