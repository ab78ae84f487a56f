/*
 * Holds four required mutable strings: title, content, imageUrl, url.
 */
package com.zx.lib_web.screen

data class ShareItem(
    var title: String,
    var content: String,//副标题
    var imageUrl: String,
    var url: String
)
