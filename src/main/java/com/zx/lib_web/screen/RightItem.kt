/*
 * Holds a title, type and url as required mutable strings.
 */
package com.zx.lib_web.screen

data class RightItem(
    var title:String,
    var type:String,
    var url:String
)
