/*
 * Serializable data class of six nullable strings, compared by value.
 */
package com.zx.common.bean

import java.io.Serializable

data class PushData(val title: String?, val content: String?, val createTime: String?, val voiceContent: String?, val jumpType: String?, val jumpUrl: String?):
    Serializable
