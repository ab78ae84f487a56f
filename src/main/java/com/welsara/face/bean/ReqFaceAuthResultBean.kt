/*
 * Bundles result strings with a nested FaceResultError that defaults to null, while success
 * defaults to false.
 */
package com.welsara.face.bean

data class ReqFaceAuthResultBean(
    var customerNo: String? = "",
    var error: FaceResultError? = null,
    var liveRate: String? = "",
    var orderNo: String? = "",
    var sign: String? = "",
    var similarity: String? = "",
    var success: Boolean? = false,
    var userImageString: String? = ""
)
