/*
 * Passes the start outcome to the listener and, only on success, turns on recordingVideo so that
 * EncodeFrameTask begins encoding frames. The result is cast to Boolean and unboxed, so it must be
 * a non-null Boolean.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.executor.ExecutorHelper;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.RecordStartListener;

public final class RecordStartCallback implements ExecutorHelper.ResultCallback {
    final PreviewFrameHandler handler;
    final RecordStartListener callback;

    public RecordStartCallback(PreviewFrameHandler handler, RecordStartListener callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(Object result) {
        Boolean success = (Boolean) result;
        if (success) {
            callback.onResult(true);
            handler.recordingVideo = true;
        } else {
            callback.onResult(false);
        }
    }
}
