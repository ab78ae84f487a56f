/*
 * Hosts this module as a Compose-based activity, setting its content right after the base onCreate
 * runs.
 */
package com.welsara.agent.my

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * 我的模块入口
 */
class MyMainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
        }
    }
}
