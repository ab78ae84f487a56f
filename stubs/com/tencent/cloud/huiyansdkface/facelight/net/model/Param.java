// Stand-in for the face verification SDK's session parameters (SDK not served): what the SDK
// stand-in takes from InputData at init and what the will login hands back.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

import android.os.Build;

public class Param {
    private static String appId;
    private static String userId;
    private static String orderNo;
    private static String faceId;
    private static String gradeCompareType;
    private static String csrfToken;
    private static String rolateInfo = "0";

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String value) {
        orderNo = value;
    }

    public static String getFaceId() {
        return faceId;
    }

    public static void setFaceId(String value) {
        faceId = value;
    }

    /** API version sent with the login; the GM flavour when SM ciphers are used. */
    public static String getVersion(boolean useGm) {
        return useGm ? "1.0.0-gm" : "1.0.0";
    }

    public static String getGradeCompareType() {
        return gradeCompareType;
    }

    public static void setGradeCompareType(String value) {
        gradeCompareType = value;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String value) {
        csrfToken = value;
    }

    /** Camera orientation in degrees as text ("0", "90", "180", "270"). */
    public static String getRolateInfo() {
        return rolateInfo;
    }

    public static void setRolateInfo(String value) {
        rolateInfo = value;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
