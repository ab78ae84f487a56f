/*
 * Serializable bank and branch names with their codes, each defaulting to empty.
 */
package com.zx.common.bean

import java.io.Serializable

data class BankInfo(
    val bankName: String? = "",
    val bankCode: String? = "",
    val branchName: String? = "",
    val branchCode: String? = ""
) : Serializable
