/*
 * Serializable area tree node whose children nest further areas, empty by default.
 */
package com.zx.common.bean

import java.io.Serializable

data class AreaInfo(
    var areaCode: String? = "",
    var label: String? = "",
    val children: MutableList<AreaInfo> = mutableListOf()
) : Serializable
