/*
 * Holds three mutable fields, each with a default value.
 */
package com.zx.lib_web.screen

data class OcrItem(
    var type:String = "common_upload_image" ,
    var needOcr: Int = -1,
    var customerNo:String = ""
)
