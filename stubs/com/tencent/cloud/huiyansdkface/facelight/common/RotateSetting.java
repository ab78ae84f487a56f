// Stand-in for the face verification SDK's camera-rotation setting (SDK not served). The
// rotation is an EXIF-style orientation (1 as is, 2 mirrored, 3 turned 180°, 4 flipped,
// 5 transposed, 6 turned 90° clockwise, 7 transversed, 8 turned 270° clockwise); 5 to 8 swap
// width and height. The SDK stand-in sets it from the camera it is given.
package com.tencent.cloud.huiyansdkface.facelight.common;

public class RotateSetting {
    private static volatile int rotate = 1;

    public static int getRotate() {
        return rotate;
    }

    public static void setRotate(int value) {
        rotate = value;
    }

    /** Applies the orientation to an NV21 frame (width x height, both even). */
    public static byte[] rotateRawCamDataNew(int rotate, byte[] data, int width, int height) {
        if (rotate < 2 || rotate > 8) {
            return data;
        }
        boolean swap = rotate >= 5;
        int outW = swap ? height : width;
        int outH = swap ? width : height;
        byte[] out = new byte[width * height * 3 / 2];
        for (int y = 0; y < outH; y++) {
            for (int x = 0; x < outW; x++) {
                int[] s = source(rotate, x, y, width, height);
                out[y * outW + x] = data[s[1] * width + s[0]];
            }
        }
        int ySize = width * height;
        int cw = width / 2, ch = height / 2;
        int outCw = outW / 2, outCh = outH / 2;
        for (int y = 0; y < outCh; y++) {
            for (int x = 0; x < outCw; x++) {
                int[] s = source(rotate, x, y, cw, ch);
                int src = ySize + s[1] * width + 2 * s[0];
                int dst = ySize + y * outW + 2 * x;
                out[dst] = data[src];
                out[dst + 1] = data[src + 1];
            }
        }
        return out;
    }

    /** Source pixel (x, y) in a w x h image for output pixel (x, y). */
    private static int[] source(int rotate, int x, int y, int w, int h) {
        switch (rotate) {
            case 2: return new int[]{w - 1 - x, y};
            case 3: return new int[]{w - 1 - x, h - 1 - y};
            case 4: return new int[]{x, h - 1 - y};
            case 5: return new int[]{y, x};
            case 6: return new int[]{y, h - 1 - x};
            case 7: return new int[]{w - 1 - y, h - 1 - x};
            default: return new int[]{w - 1 - y, x}; // 8
        }
    }
}
