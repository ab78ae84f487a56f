// Stand-in for the face verification SDK's login-result model (SDK not served).
package com.tencent.cloud.huiyansdkface.facelight.net.model.result;

public class LoginResult {
    public String code;
    public String msg;
    public String gradeCompareType;
    public String optimalGradeType;
    public String csrfToken;

    @Override
    public String toString() {
        return "LoginResult{code=" + code + ", msg=" + msg + ", gradeCompareType=" + gradeCompareType
                + ", optimalGradeType=" + optimalGradeType + "}";
    }
}
