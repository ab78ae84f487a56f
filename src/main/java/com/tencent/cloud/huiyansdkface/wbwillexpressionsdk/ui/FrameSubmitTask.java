/*
 * Each task holds the fragment and one NV21 frame; run compresses the whole frame to JPEG at
 * quality 80, using the fragment's preview size for both the image and the crop, and stores the
 * NO_WRAP Base64 text in fragment.bestImage.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.io.ByteArrayOutputStream;

/**
 * Turns one requested preview frame (NV21) into the best-quality image sent with the will result
 * (Base64 JPEG).
 */
public final class FrameSubmitTask implements Runnable {
    final WillFragment fragment;
    final byte[] data;

    public FrameSubmitTask(WillFragment fragment, byte[] data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            int width = fragment.willParam.previewWidth;
            int height = fragment.willParam.previewHeight;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // data must match that size: a 640x480 NV21 frame is 640*480*3/2 = 460800 bytes.
            new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 80, out);
            fragment.bestImage = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // On failure bestImage keeps its previous value.
            WLogger.w("FrameSubmitTask", "best image failed:" + e);
        }
    }
}
