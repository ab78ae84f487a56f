/*
 * Serializable label and value pair whose policyModel alone can be reassigned.
 */
package com.welsara.agent.acquisition.bean

import java.io.Serializable

data class PolicyItem(
    val label: String,
    val value: String,
    var policyModel : String
): Serializable
