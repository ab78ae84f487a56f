/*
 * Sealed set of navigation routes; each object carries the path string NavHost matches.
 */
package com.welsara.agent.home

sealed class HomeRoute (val route: String) {
    object Home : HomeRoute("home/index")
}
