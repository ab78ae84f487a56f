/*
 * Builds a Compose NavHost that starts at HomeRoute.Home and shows HomeMainIndex there; homeGraph
 * adds destinations to the same graph builder.
 */
package com.welsara.agent.home

import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

@Composable
fun HomeNavigation() {
    // rememberNavController keeps one controller across recompositions, so the back stack is not
    // rebuilt on every redraw.
    val navController = rememberNavController()
    NavHost(
        navController = navController,
        startDestination = HomeRoute.Home.route
    ) {
        composable(route = HomeRoute.Home.route) {
            HomeMainIndex()
        }
        homeGraph()
    }
}

/**
 * 详情聚合路由
 */
fun NavGraphBuilder.homeGraph() {
    composable(route = HomeRoute.Home.route) {
        HomeMainIndex()
    }
}
