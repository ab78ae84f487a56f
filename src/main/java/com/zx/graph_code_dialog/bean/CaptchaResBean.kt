/*
 * Carries a captcha image as Base64 text, parsed from captcha responses.
 */
package com.zx.graph_code_dialog.bean

data class CaptchaResBean(val picBase64Str:String)
