/*
 * Binds phone, type and isForget into a no-argument callback that calls model.getCode with them
 * each time it is invoked.
 */
package com.zx.graph_code_dialog

import com.zx.graph_code_dialog.vm.ImageCodeVM

/** 作为 `() -> Unit` 的回调：重新请求验证码。 */
internal class CodeRequest(
    private val model: ImageCodeVM,
    private val phone: String,
    private val type: String,
    private val isForget: Boolean,
) : () -> Unit {
    override fun invoke() {
        model.getCode(phone, type, isForget)
    }
}
