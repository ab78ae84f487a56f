/*
 * Compose-based activity whose onCreate installs its UI through setContent after calling the
 * superclass.
 */
package com.welsara.agent.acquisition

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {

        }
    }
}
