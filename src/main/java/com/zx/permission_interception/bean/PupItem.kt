/*
 * Mutable data holder with nullable title, type, content and pop fields, each given a default
 * value.
 */
package com.zx.permission_interception.bean

data class PupItem(
    var title: String? = "",
    var type: Int? = 0,
    var content: String? = "",
    var pop: Boolean? = false,
)
