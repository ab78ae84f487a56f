/*
 * Holds one suggestion record and its reply as read-only values; being a data class, it gets
 * value-based equals, hashCode, copy and toString.
 */
package com.welsara.agent.my.bean

/**
 * All eighteen properties are non-null; only id is numeric, and times and statuses are kept as
 * plain strings.
 */
data class MyFaceBackBean(
    val brandType: String,
    val contactInfo: String,
    val createTime: String,
    val createUser: String,
    val id: Int,
    val remark: String,
    val replyContent: String,
    val replyStatus: String,
    val replyTime: String,
    val replyUser: String,
    val status: String,
    val suggestionContent: String,
    val suggestionType: String,
    val title: String,
    val updateTime: String,
    val updateUser: String,
    val userNo: String,
    val userRole: String
)
