package com.zx.common.bean

/**
 *  @ Description:  关于我们的info
 */
data class AboutUsInfo(
    val appVersionContent: String?,
    val appVersionFlag: String?,
    val appVersionType: String?,
    val appVersionUrl: String?,
    val linePhone: String?,
    val wechatLink: String?,
    val wechatName: String?
)
