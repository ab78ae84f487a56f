/*
 * Hosts the home screen: on creation it shows the Compose navigation host, which opens at the home
 * route.
 */
package com.welsara.agent.home

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class HomeMainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { HomeNavigation() }
    }

}
