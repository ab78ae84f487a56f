/*
 * Decides what happens when a camera scan is requested. If every camera permission is granted, it
 * passes the scope and launcher to the caller's getPermission callback; otherwise it sets the
 * camera tip flag. In both cases it then clears the model's QR request value.
 */
package com.zx.lib_web.screen

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.zx.lib_web.vm.WebVM

import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalPermissionsApi::class)
suspend fun checkCameraPermission(
    permissionCamera: MultiplePermissionsState,
    showCameraTip: MutableState<Boolean>,
    model: WebVM,
    scope: CoroutineScope,
    qrPermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    getPermission: (CoroutineScope, ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>) -> Unit
) {
    if (permissionCamera.allPermissionsGranted) {
        getPermission(scope, qrPermission)
    } else {
        showCameraTip.value = true
    }
    // Reset on both branches, so the request value goes back to null whether or not permission was
    // granted.
    model.ocrQrcodeSn.value = null
}
