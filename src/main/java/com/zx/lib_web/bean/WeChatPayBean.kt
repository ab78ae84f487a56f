/*
 * Data class of five mutable strings, reassignable after construction.
 */
package com.zx.lib_web.bean

data class WeChatPayBean(
    var nonceStr: String,
    var mchId: String,
    var prepayId: String,
    var signature: String,
    var orderTime: String,
)
