// Stand-in for the face verification SDK's analytics reporter (SDK not served): events go to the
// log instead of the vendor's analytics service.
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.Properties;

public class KycWaSDK {
    private static final KycWaSDK INSTANCE = new KycWaSDK();

    public static KycWaSDK getInstance() {
        return INSTANCE;
    }

    public void trackCustomKVEvent(Context context, String event, String value, Properties properties) {
        WLogger.d("KycWaSDK", event + ":" + value + (properties == null ? "" : " " + properties));
    }

    public void trackIMSWarnVEvent(Context context, String event, String value, Properties properties) {
        WLogger.w("KycWaSDK", event + ":" + value + (properties == null ? "" : " " + properties));
    }

    public void updateFiled_y(String field, String value) {
        WLogger.d("KycWaSDK", field + "=" + value);
    }
}
