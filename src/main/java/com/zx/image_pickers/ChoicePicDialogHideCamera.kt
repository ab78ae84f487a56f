/*
 * Hides the picker dialog first, then runs the given camera action.
 */
package com.zx.image_pickers

import androidx.compose.runtime.MutableState

inline fun hideDialogThenCamera(isShowDialog: MutableState<Boolean>, camera: () -> Unit) {
    hideDialog(isShowDialog)
    camera()
}
