/*
 * Data class of four strings; equality and copy cover every field.
 */
package com.zx.lib_web.bean

data class ShareData(
    val title: String,
    val content: String,
    val imageUrl: String,
    val url: String,
)
