/*
 * Sets up the app's root composable: it creates one navigation controller and shares it with all
 * content through appNavController. It wraps the content in a full-screen box where a tap clears
 * focus, and it clears focus again whenever the soft keyboard closes. It also hands the global
 * appLoading flow to a ProgressDialog. Code that reads appNavController must run inside
 * BaseMainApp's content.
 */
package com.zx.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.zx.base.ktx.clickableNotBg
import com.zx.dialog_progress.ProgressDialog

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Outside BaseMainApp's provider no value is supplied, so reading this falls to the default and
 * throws.
 */
val appNavController: ProvidableCompositionLocal<NavHostController> =
    compositionLocalOf { error("NavHostController error") }
/**
 * Global flag that any code can set; BaseMainApp passes it to ProgressDialog.
 */
var appLoading = MutableStateFlow(false)

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BaseMainApp(
    content: @Composable () -> Unit
) {
    val navController = rememberNavController()
    CompositionLocalProvider(
        appNavController provides navController
    ) {
        val focusManager = LocalFocusManager.current
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickableNotBg {
                    focusManager.clearFocus()
                },
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
        // Drop focus once the soft keyboard has been hidden
        val isIme = WindowInsets.isImeVisible
        // Keyed on isIme, so the effect restarts on every show or hide change; it also runs on
        // first composition while the keyboard is hidden.
        LaunchedEffect(isIme) {
            if (!isIme) {
                focusManager.clearFocus()
            }
        }
        ProgressDialog(appLoading)
    }
}
