/*
 * Rotates NV21 and NV12 frames a quarter turn into new arrays of width*height*3/2 bytes; for
 * example, 640x480 gives 460800. The output is height wide and width tall, and even dimensions are
 * assumed because chroma moves in two-byte pairs.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

/**
 *yuv 旋转
 */
public final class YuvRotator {
    public static byte[] rotateNv21(byte[] yuv, int width, int height) {
        byte[] output = new byte[width * height * 3 / 2];
        int i = 0;
        // Reading each column bottom-up turns the luma plane clockwise.
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                output[i] = yuv[y * width + x];
                i++;
            }
        }
        i = width * height * 3 / 2 - 1;
        // Filling from the end backward keeps each chroma pair's two bytes in their source order.
        for (int x = width - 1; x > 0; x = x - 2) {
            for (int y = 0; y < height / 2; y++) {
                output[i] = yuv[width * height + y * width + x];
                i--;
                output[i] = yuv[width * height + y * width + (x - 1)];
                i--;
            }
        }
        return output;
    }

    public static byte[] rotateNv12(byte[] yuv, int width, int height) {
        byte[] output = new byte[width * height * 3 / 2];
        // 旋转Y
        int k = 0;
        // 从最后一列开始逐列读取
        for (int i = width - 1; i >= 0; i--) {
            // Columns taken right to left, each top-down, turn the luma plane counterclockwise,
            // the opposite way from rotateNv21.
            for (int j = 0; j < height; j++) {
                output[k] = yuv[width * j + i];
                k++;
            }
        }
        // 旋转U和V
        int uvHeight = height >> 1;
        // Chroma pairs are read from the last pair column, copying byte i-1 before byte i.
        for (int i = width - 1; i > 0; i = i - 2) {
            for (int j = 0; j < uvHeight; j++) {
                output[k++] = yuv[width * height + width * j + i - 1];
                output[k++] = yuv[width * height + width * j + i];
            }
        }
        return output;
    }
}
