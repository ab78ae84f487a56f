package com.zx.permission_interception

//弹窗信息:弹窗类型、代理编号及附带数据
data class PopupManager(
    val type: PopType,
    var agentNo: String? = null,
    var data:Any? = null
)
