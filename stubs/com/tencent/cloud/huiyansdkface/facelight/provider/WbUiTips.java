// Stand-in for the face verification SDK's page texts (SDK not served).
package com.tencent.cloud.huiyansdkface.facelight.provider;

public class WbUiTips {
    public String kyc_camera_open_ios = "请允许使用相机";
    public String kyc_camera_setup_ios = "相机权限未开启";
    public String kyc_camera_setup_android = "请在设置中开启相机权限";
    public String kyc_get_error = "获取数据失败";
    public String kyc_internet_check = "网络异常，请检查网络";
}
