package com.zx.base

/**
 * Design width in dp that layouts scale against.
 */
const val screenWidth = 375  //屏宽基础
