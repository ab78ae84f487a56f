// Stand-in for the face verification SDK's public error (SDK not served).
package com.tencent.cloud.huiyansdkface.facelight.api.result;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;

public class WbFaceError {
    public String domain;
    public String code;
    public String desc;
    public String reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public static WbFaceError from(WbFaceInnerError e) {
        return new WbFaceError(e.domain, e.code, e.desc, e.reason);
    }

    @Override
    public String toString() {
        return "WbFaceError{" + domain + "," + code + "," + desc + "," + reason + "}";
    }
}
