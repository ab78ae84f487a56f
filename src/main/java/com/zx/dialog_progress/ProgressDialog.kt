/*
 * Shows a progress dialog while the given flow is true. A back press sets the flow back to false,
 * which removes the dialog, while outside clicks are ignored.
 */
package com.zx.dialog_progress

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

import com.zx.base.widget.BaseDialog

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun ProgressDialog(show:MutableStateFlow<Boolean>) {
    // Collecting as state recomposes this when the flag changes.
    if (show.collectAsState().value) {
        BaseDialog(
            onDismissRequest = { show.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = true,
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
                securePolicy = SecureFlagPolicy.Inherit
            )
        ) {
            Progress()
        }
    }
}
