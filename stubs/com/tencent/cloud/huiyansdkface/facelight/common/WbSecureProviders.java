// Stand-in for the face verification SDK's cipher choice (SDK not served): the stand-in has no
// SM2/SM4 (GM) ciphers, so requests always use AES.
package com.tencent.cloud.huiyansdkface.facelight.common;

public class WbSecureProviders {
    public static boolean isUseGm() {
        return false;
    }
}
