/*
 * Version info whose exact string codes decide the upgrade and forced checks.
 */
package com.zx.dialog_update

data class NewVersionInfo(val upFlag: String, val upType: String, val content: String, val upUrl: String, var version: String? = "") {
    fun needUpgrade(): Boolean {
        // Case-sensitive match.
        return "TRUE" == upFlag
    }

    fun isForced(): Boolean {
        return "MANDATORY" == upType
    }
}
