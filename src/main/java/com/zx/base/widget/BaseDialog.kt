package com.zx.base.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

/**
 * The dialog frame of com.zx.base_dialog, under the name the dialogs import.
 */
@Composable
fun BaseDialog(
    onDismissRequest: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    content: @Composable () -> Unit
) = com.zx.base_dialog.BaseDialog(onDismissRequest, properties, content)
