/*
 * Receives one flag telling whether recording started.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

/**
 * Whether recording started.
 */
public interface RecordStartListener {
    void onResult(boolean success);
}
