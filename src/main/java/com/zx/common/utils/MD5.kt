package com.zx.common.utils

import java.security.MessageDigest

/**
 * The output is always 32 hex characters, one pair per digest byte.
 */
object MD5 {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes, e.g. "123456" gives "e10adc3949ba59abbe56e057f20f883e".
     */
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
