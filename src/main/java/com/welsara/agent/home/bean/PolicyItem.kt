/*
 * Label and value pair with a changeable policyModel, serializable through java.io.Serializable.
 */
package com.welsara.agent.home.bean

import java.io.Serializable

data class PolicyItem(
    val label: String,
    val value: String,
    var policyModel: String
):Serializable
