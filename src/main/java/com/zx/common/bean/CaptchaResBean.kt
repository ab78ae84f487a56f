package com.zx.common.bean

/**
 * 验证码返回数据
 */
data class CaptchaResBean(val picBase64Str: String)
