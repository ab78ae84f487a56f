package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

/**
 * Whether recording started.
 */
public interface MuteCallback {
    void onResult(boolean success);
}
