package com.zx.lib_net

/** The back-end's reply envelope; ResponseParser unwraps it. */
data class BaseResult<T>(
    val code: Int,
    val message: String?,
    val data: T?,
    val failCode: String?,
)
