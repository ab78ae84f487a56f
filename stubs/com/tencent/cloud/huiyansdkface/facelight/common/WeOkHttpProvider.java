// Stand-in for the face verification SDK's HTTP setup (SDK not served): one shared WeOkHttp and
// the face service's address. The real SDK talks to the vendor's servers; the stand-in talks to
// the face service on this machine, whose base URL the run or test sets with setPathEnv (or the
// system property "wbface.pathEnv").
package com.tencent.cloud.huiyansdkface.facelight.common;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;

public class WeOkHttpProvider {
    private static WeOkHttp weOkHttp;
    private static volatile String pathEnv;

    public static synchronized WeOkHttp getWeOkHttp() {
        if (weOkHttp == null) {
            weOkHttp = new WeOkHttp();
        }
        return weOkHttp;
    }

    public static void setPathEnv(String url) {
        pathEnv = url;
    }

    /** Base URL of the face service, without a trailing slash. */
    public static String getPathEnv() {
        String env = pathEnv != null ? pathEnv : System.getProperty("wbface.pathEnv", "");
        return env.endsWith("/") ? env.substring(0, env.length() - 1) : env;
    }

    public static String getWillLoginPath(boolean useGm) {
        return useGm ? "/api/will/gmlogin" : "/api/will/login";
    }

    public static String getLoginPath(boolean useGm) {
        return useGm ? "/api/face/gmlogin" : "/api/face/login";
    }
}
