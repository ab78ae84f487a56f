/*
 * Serializable holder of two strings, both empty until set.
 */
package com.zx.common.bean

import java.io.Serializable

data class FileMap(
    var BANK_CARD: String = "",
    var OPEN_ACCOUNT: String = ""
) : Serializable
