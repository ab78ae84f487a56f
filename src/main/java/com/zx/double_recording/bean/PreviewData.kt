package com.zx.double_recording.bean

/**
 * @param agentName 代理商
 * @param face 刷脸状态
 * @param imageUrl 手签url
 * @param sign 协议签署状态
 * @param signTime 签约时间
 * @param text 提交按钮文本
 */
data class PreviewData(
    var agentName: String,
    val face: Boolean,
    var imageUrl: String,
    val sign: Boolean,
    val signTime: String,
    val text: String
)
