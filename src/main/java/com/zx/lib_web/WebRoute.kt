/*
 * Navigation route bases; the Web route gets one encoded URL segment appended.
 */
package com.zx.lib_web

sealed class WebRoute(val route: String) {
    data object Web : WebRoute("websdk/index")
}
