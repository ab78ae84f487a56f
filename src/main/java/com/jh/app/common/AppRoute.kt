package com.jh.app.common

/**
 * Routes of the start: splash, guide and the tab host (Main takes the tab as "/{route}").
 */
sealed class AppRoute(val route: String) {
    object Splash : AppRoute("Splash")
    object Guide : AppRoute("Guide")
    /**
     * Registered only as "Main/{route}". Navigate with a tab index appended, e.g. "Main/0".
     */
    object Main : AppRoute("Main")
}
