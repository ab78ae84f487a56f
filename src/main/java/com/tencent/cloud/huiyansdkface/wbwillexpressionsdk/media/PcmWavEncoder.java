package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

import android.util.Base64;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.io.ByteArrayOutputStream;

/**
 * Wraps buffered PCM in a 44-byte WAV header and returns it as Base64. The header says mono,
 * 16-bit PCM.
 */
public final class PcmWavEncoder {
    /**
     * 音频配置
     */
    private AudioConfig config;
    public ByteArrayOutputStream pcmBuffer;
    /**
     * 标识是否加 wav header
     */
    private boolean addWavHeader = true;

    public PcmWavEncoder(AudioConfig config) {
        this.config = config;
    }

    /**
     * If pcmBuffer is null, this returns "". If addWavHeader is false, the result is 44 zero
     * bytes, because the PCM is only copied inside the header branch.
     */
    public final String toBase64Wav() {
        if (pcmBuffer == null) {
            WLogger.e("PcmAudioDataCallback", "fos already finished!");
            return "";
        }
        byte[] pcmData = pcmBuffer.toByteArray();
        int totalAudioLen = pcmData.length;

        byte[] wavData = new byte[totalAudioLen + 44];
        if (addWavHeader) {
            try {
                // The RIFF size counts what follows its own field: audio length + 36. For example,
                // 32000 PCM bytes give 32036.
                long totalDataLen = totalAudioLen + 36;
                // 创建文件头（wav格式）
                long audioSrcRate = config.sampleRate;
                // The byte rate is sampleRate * 2 (mono, 16-bit), so 16000 Hz gives 32000.
                long byteRate = config.sampleRate * 2;
                byte[] header = {
                        'R', 'I', 'F', 'F', (byte) (totalDataLen & 0xff),
                        (byte) ((totalDataLen >> 8) & 0xff),
                        (byte) ((totalDataLen >> 16) & 0xff),
                        (byte) ((totalDataLen >> 24) & 0xff),
                        'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, // 4 bytes: size of 'fmt ' chunk
                        0, 0, 0, 1, 0, 1, 0,
                        (byte) (audioSrcRate & 0xff),
                        (byte) ((audioSrcRate >> 8) & 0xff),
                        (byte) ((audioSrcRate >> 16) & 0xff),
                        (byte) ((audioSrcRate >> 24) & 0xff),
                        (byte) (byteRate & 0xff),
                        (byte) ((byteRate >> 8) & 0xff),
                        (byte) ((byteRate >> 16) & 0xff),
                        (byte) ((byteRate >> 24) & 0xff),
                        2, 0, 16, 0, 'd', 'a', 't', 'a', (byte) (totalAudioLen & 0xff),
                        (byte) ((totalAudioLen >> 8) & 0xff),
                        (byte) ((totalAudioLen >> 16) & 0xff),
                        (byte) ((totalAudioLen >> 24) & 0xff),
                };
                System.arraycopy(header, 0, wavData, 0, header.length);
                System.arraycopy(pcmData, 0, wavData, header.length, pcmData.length);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return Base64.encodeToString(wavData, Base64.NO_WRAP);
    }
}
