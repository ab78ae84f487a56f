/*
 * App-wide constants, plus one flag that is delegated to PrefUtils under a fixed key with a
 * default of true.
 */
package com.zx.common

import com.zx.base.utils.PrefUtils

const val RequestDelay = 1000L

var tansVisible by PrefUtils("tansVisible1", true)
const val JPUSH_MSG_KEY = "JPUSH_MSG_KEY"

const val pwdDigits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
