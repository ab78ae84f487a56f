/*
 * Defines one shared constant, the screen width layouts are designed against.
 */
package com.zx.base

const val DESIGN_SCREEN_WIDTH = 375  //屏宽基础
