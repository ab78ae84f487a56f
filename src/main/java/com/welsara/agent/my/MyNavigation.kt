/*
 * Wires this module's screens into Compose Navigation, using the MyRoute strings as destination
 * keys. MyNavigation builds its own standalone host that holds only the index screen. myGraph adds
 * the about, policy and permission screens to a graph that a caller builds elsewhere.
 */
package com.welsara.agent.my

import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.welsara.agent.my.ui.AboutScreen
import com.welsara.agent.my.ui.PolicyScreen
import com.welsara.agent.my.ui.SysPermissionScreen

@Composable
fun MyNavigation() {
    // rememberNavController keeps one controller across recompositions, so the back stack is not
    // lost when the host recomposes.
    NavHost(navController = rememberNavController(), startDestination = MyRoute.My.route) {
        composable(
            MyRoute.My.route,
        ) {
            MyScreen {}
        }
    }
}

fun NavGraphBuilder.myGraph(logout: (Boolean) -> Unit) {
    composable(MyRoute.About.route) {
        AboutScreen()
    }
    composable(MyRoute.Policy.route) {
        PolicyScreen()
    }
    composable(MyRoute.SysPermission.route) {
        SysPermissionScreen()
    }
}
