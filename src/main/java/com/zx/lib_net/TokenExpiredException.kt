package com.zx.lib_net

/**token过期*/
class TokenExpiredException(val msg: String?) : Exception()
