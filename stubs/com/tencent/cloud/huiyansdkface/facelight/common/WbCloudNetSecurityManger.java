// Stand-in for the face verification SDK's message crypto (SDK not served). Each request gets a
// fresh AES key; the answer's enMsg is AES/CBC (IV first, Base64) of its JSON under that key.
// The loopback face service has no key pair, so encryptAESKey only wraps the key with the
// request's label ("label|key" in Base64) for the server to read back.
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WbCloudNetSecurityManger {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Gson GSON = new Gson();

    public interface ResultCallback<T> {
        void callback(T result);
    }

    /** 16 random characters; their bytes are the AES-128 key. */
    public static String generateAESKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    public static String encryptAESKey(boolean useGm, String aesKey, String label) {
        return Base64.encodeToString((label + "|" + aesKey).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The body of a request to the face service: the wrapped key and the payload's JSON encrypted
     * under aesKey, in the same form as enMsg.
     */
    public static java.util.Map<String, Object> encryRequest(boolean useGm, String enKey, String aesKey, Object payload) {
        java.util.Map<String, Object> request = new java.util.HashMap<>();
        request.put("encryptedAESKey", enKey);
        try {
            request.put("requestBody", encry(GSON.toJson(payload), aesKey));
        } catch (Exception e) {
            throw new IllegalStateException("encrypt request failed", e);
        }
        return request;
    }

    public static String encry(String plain, String aesKey) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(aesKey), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static <T> T decry(boolean useGm, String enMsg, Class<T> type, String aesKey) throws Exception {
        byte[] data = Base64.decode(enMsg, Base64.NO_WRAP);
        if (data.length < 32) {
            throw new IllegalArgumentException("enMsg too short");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(aesKey), new IvParameterSpec(data, 0, 16));
        byte[] plain = cipher.doFinal(data, 16, data.length - 16);
        return GSON.fromJson(new String(plain, StandardCharsets.UTF_8), type);
    }

    /** decry on a worker thread; a failure there gives the callback null. */
    public static <T> void decryAsyn(final boolean useGm, final String enMsg, final Class<T> type, final String aesKey,
                                     final ResultCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = decry(useGm, enMsg, type, aesKey);
                } catch (Exception e) {
                    com.tencent.cloud.huiyansdkface.normal.tools.WLogger.w("WbCloudNetSecurityManger", "decryAsyn failed:" + e);
                }
                callback.callback(result);
            }
        }, "wb-decry").start();
    }

    private static SecretKeySpec key(String aesKey) {
        return new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
