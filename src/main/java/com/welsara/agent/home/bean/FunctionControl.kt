/*
 * Groups function-control entries into FIRST and SECOND lists; either list may be null.
 */
package com.welsara.agent.home.bean

data class FunctionControl(
    val FIRST: List<AppFunctionControlBean>?,
    val SECOND: List<AppFunctionControlBean>?
)
