/*
 * Hosts the acquisition screens in a Compose NavHost that starts at the overview route.
 * acquisitionGraph is a NavGraphBuilder extension that registers that overview destination on
 * whichever graph calls it.
 */
package com.welsara.agent.acquisition

import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

@Composable
fun AcquisitionNavigation() {
    val navController = rememberNavController()
    NavHost(navController = navController, AcquisitionRoute.Acquisition.route) {
        composable(AcquisitionRoute.Acquisition.route) { AcquisitionScreen() }
        acquisitionGraph()
    }
}

fun NavGraphBuilder.acquisitionGraph(){
    composable(AcquisitionRoute.Acquisition.route) { AcquisitionScreen() }
}
