/*
 * Carries four nullable string fields describing an error, each defaulting to empty.
 */
package com.welsara.face.bean

data class FaceResultError(
    var code: String? = "",
    var desc: String? = "",
    var domain: String? = "",
    var reason: String? = ""
)
