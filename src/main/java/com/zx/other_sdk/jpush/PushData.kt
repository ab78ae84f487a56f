/*
 * Serializable push payload with title, content, time, voice text and jump target.
 */
package com.zx.other_sdk.jpush

import java.io.Serializable

data class PushData(
    val title: String?,
    val content: String?,
    val createTime: String?,
    val voiceContent: String?,
    val jumpType: String?,
    val jumpUrl: String?
) : Serializable
