/*
 * Wraps one mutable message count so it can be updated in place.
 */
package com.welsara.agent.home.bean

data class MsgCount(var count: Int)
