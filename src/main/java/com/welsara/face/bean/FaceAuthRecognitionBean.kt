/*
 * Holds a flat set of nullable string fields, each defaulting to an empty string, with data-class
 * equality, copy and toString.
 */
package com.welsara.face.bean

data class FaceAuthRecognitionBean(
    var apiVersion: String? = "",
    var appId: String? = "",
    var channelType: String? = "",
    var faceId: String? = "",
    var licence: String? = "",
    var liveRate: String? = "",
    var nonce: String? = "",
    var nonceTicketSign: String? = "",
    var orderNo: String? = "",
    var signTicketSign: String? = "",
    var similarity: String? = "",
    var userId: String? = ""
)
