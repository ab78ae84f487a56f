// Stand-in for the face verification SDK's internal error (SDK not served).
package com.tencent.cloud.huiyansdkface.facelight.provider;

import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;

public class WbFaceInnerError {
    public String domain;
    public String code;
    public String desc;
    public String reason;

    public static WbFaceInnerError create(String domain, String code, String desc, String reason) {
        WbFaceInnerError error = new WbFaceInnerError();
        error.domain = domain;
        error.code = code;
        error.desc = desc;
        error.reason = reason;
        return error;
    }

    /** A failed will result: its code, its message as the text shown. */
    public static WbFaceInnerError parseFromFinalResult(FaceWillResult result) {
        return create("WBFaceErrorDomainCompareServer", result.code, result.msg, result.toString());
    }

    @Override
    public String toString() {
        return domain + "," + code + "," + desc + "," + reason;
    }
}
