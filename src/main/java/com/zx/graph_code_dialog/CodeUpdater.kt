/*
 * Bridges a text field's change callback to the shared codeState, which CheckAction reads when
 * checking.
 */
package com.zx.graph_code_dialog

import androidx.compose.runtime.MutableState

/** 作为 `(String) -> Unit` 的回调：把输入写回 codeState 。 */
internal class CodeUpdater(private val codeState: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        codeState.value = input
    }
}
