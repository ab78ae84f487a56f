/*
 * Serializable name-code pair; policyType is excluded from equality and copy.
 */
package com.zx.common.bean

import java.io.Serializable

data class PolicyItem(
    val policyName: String,
    val policyCode: String
) : Serializable {
    val policyType:String = ""
}
