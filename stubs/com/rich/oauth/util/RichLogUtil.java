// Stand-in for the carrier one-key login SDK com.rich.oauth (not served): its log; debug lines
// only in debug mode (RichAuth.setDebugMode).
package com.rich.oauth.util;

import android.util.Log;

public class RichLogUtil {

    private static final String TAG = "RichAuth";
    public static boolean debug;

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(TAG, tag + ": " + msg);
    }
}
