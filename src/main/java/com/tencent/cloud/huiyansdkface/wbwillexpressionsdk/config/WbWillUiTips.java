/*
 * Holds the microphone permission texts of the will page as public, non-final fields.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config;

/**
 * 意愿表达页面的提示文案（麦克风权限）
 */
public class WbWillUiTips {
    public String kyc_will_audio_open = "请允许使用麦克风";
    public String kyc_will_audio_tip = "意愿表达需要录制您的回答";
    public String kyc_will_audio_setup = "请在设置中开启麦克风权限";
}
