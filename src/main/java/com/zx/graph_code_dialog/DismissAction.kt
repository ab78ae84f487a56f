/*
 * Closes the dialog by clearing show; unlike the dialog's own dismiss handler, it leaves the
 * picture alone.
 */
package com.zx.graph_code_dialog

import androidx.compose.runtime.MutableState

/** 作为 `() -> Unit` 的回调：收起弹窗。 */
internal class DismissAction(private val show: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        show.value = false
    }
}
