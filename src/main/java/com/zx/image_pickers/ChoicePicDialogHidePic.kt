/*
 * Hides the picker dialog first, then runs the given picture action.
 */
package com.zx.image_pickers

import androidx.compose.runtime.MutableState

inline fun hideDialogThenPic(isShowDialog: MutableState<Boolean>, pic: () -> Unit) {
    hideDialog(isShowDialog)
    pic()
}
