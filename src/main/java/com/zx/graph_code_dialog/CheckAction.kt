/*
 * Wraps the code check as a no-argument callback: it passes the current input, phone and type to
 * model.check, along with a block that closes the dialog, clears the picture, shows a toast and
 * calls back.
 */
package com.zx.graph_code_dialog

import androidx.compose.runtime.MutableState

import com.zx.base.utils.ToastUtils
import com.zx.graph_code_dialog.vm.ImageCodeVM

/**
 * 作为 `() -> Unit` 的回调：校验输入的验证码。
 *
 * 校验通过会：清弹窗状态与图片缓存、toast 提示、回调 [back]。
 */
internal class CheckAction(
    private val model: ImageCodeVM,
    private val phone: String,
    private val type: String,
    private val codeState: MutableState<String>,
    private val show: MutableState<Boolean>,
    private val back: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // codeState is read when the callback runs, not when it is built, so the check always uses
        // whatever CodeUpdater last wrote.
        model.check(codeState.value, phone, type) {
            show.value = false
            model.clearPic()
            ToastUtils.normal("验证码已发送")
            back()
        }
    }
}
