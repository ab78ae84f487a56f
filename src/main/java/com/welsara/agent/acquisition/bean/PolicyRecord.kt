/*
 * Serializable policy name and code; only policyModel can be reassigned after creation.
 */
package com.welsara.agent.acquisition.bean

import java.io.Serializable

data class PolicyRecord(
    //政策名称
    val policyName: String,
    //政策编码
    val policyCode: String,

    var policyModel : String
): Serializable
