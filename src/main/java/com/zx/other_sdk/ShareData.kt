package com.zx.other_sdk

/**
 * 说明：分享或小程序数据的实体类
 */
data class ShareData(
    val title: String,
    val content: String,
    val imageUrl: String,
    val url: String
)
