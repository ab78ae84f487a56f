/*
 * Closes a picker dialog by setting its shown flag to false.
 */
package com.zx.image_pickers

import androidx.compose.runtime.MutableState

fun hideDialog(isShowDialog: MutableState<Boolean>) {
    isShowDialog.value = false
}
