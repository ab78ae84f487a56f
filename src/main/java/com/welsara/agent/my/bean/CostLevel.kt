/*
 * Mutable cost-level record whose nullable fields each default to an empty string.
 */
package com.welsara.agent.my.bean

data class CostLevel(
    var costLevel: String? = "",
    var gradeEndTime: String? = "",
    var gradeName: String? = ""
    )
