// Stand-in for the face verification SDK's native frame converter (SDK not served), in plain Java:
// converts an NV21 camera frame into the layout the video encoder takes (colorFormat is a
// MediaCodecInfo.CodecCapabilities value).
package com.tencent.cloud.huiyansdkface.record;

public class WeWrapMp4Jni {

    /**
     * Writes src (NV21, width x height) into dst: I420 for the planar formats (19, 20), NV12 for
     * the semi-planar ones (21, 39, 0x7f000100). frameIndex, header and pps are the native
     * converter's scratch buffers and are not needed here.
     */
    public void NV21ToTarget(byte[] src, byte[] dst, int width, int height, int colorFormat,
                             int frameIndex, byte[] header, byte[] pps) {
        int ySize = width * height;
        int chromaPairs = ySize / 4;
        System.arraycopy(src, 0, dst, 0, ySize);
        boolean planar = colorFormat == 19 || colorFormat == 20;
        for (int i = 0; i < chromaPairs; i++) {
            byte v = src[ySize + 2 * i];
            byte u = src[ySize + 2 * i + 1];
            if (planar) {
                dst[ySize + i] = u;
                dst[ySize + chromaPairs + i] = v;
            } else {
                dst[ySize + 2 * i] = u;
                dst[ySize + 2 * i + 1] = v;
            }
        }
    }
}
