/*
 * Immutable binding record whose five fields are all required and non-null.
 */
package com.welsara.agent.my.bean

data class BindBean(
    val id: Int,
    val optimistic: Int,
    val type: String,
    val unionId: String,
    val username: String
)
