/*
 * Holds the fixed route strings, all prefixed "my/", that name this module's navigation
 * destinations.
 */
package com.welsara.agent.my

sealed class MyRoute(val route: String) {
    object My : MyRoute("my/index")
    object About : MyRoute("my/about")
    object Policy : MyRoute("my/Policy")
    object SysPermission : MyRoute("my/SysPermission")
}
