package com.zx.permission_interception.bean

import java.io.Serializable

data class NoticeMessageBean(
    val id: Int = 0,
    val title: String? = "",//标题
    val content: String? = "",//内容
    val briefContent: String? = "",//简介
    val isPop: String? = "",//是否弹窗
    val createTime: String? = "",//创建时间
    val jumpUrl: String? = "",//跳转路径
    val status: String? = "FALSE",//是否查看
    var isRead: Boolean = false,
    val contentType: String = "",//富文本类型
    val imgUrl: String = "",//图片地址
    val jumpType: String = "",//跳转类型
    val noticeType: String = "",//通知消息类型
    val bizType: String? = "",//业务类型
    val subBizType: String? = "",//子业务类型
    val readStatus: String? = "",//阅读状态标识
    val extend: String? = "",//扩展字段
    var popTime: Int = 1 //剩余弹框次数
) : Serializable
