/*
 * Opens the current newUrl value as a web screen through WebSdk.startWeb with the false flag, then
 * resets the model's open-window request to null.
 */
package com.zx.lib_web.screen

import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.zx.lib_web.WebSdk
import com.zx.lib_web.vm.WebVM

suspend fun startOpenWindow(navController: NavHostController, model: WebVM, newUrl: State<String>) {
    WebSdk.startWeb(navController, newUrl.value, false)
    model.openNewWindow.value = null
}
