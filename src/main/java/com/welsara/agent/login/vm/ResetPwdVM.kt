/*
 * Sets a new password for a user with a verification code, sending only its MD5 hash to the
 * repository.
 */
package com.welsara.agent.login.vm

import com.zx.common.ktx.launch
import com.zx.common.repository.AgentPubRepository
import com.zx.common.utils.MD5
import com.zx.common.vm.BaseViewModel

class ResetPwdVM : BaseViewModel() {
    fun setPwd(user: String, pwd: String, code: String, back: () -> Unit) {
        launch({
            val md5 = MD5.md5(pwd)
            AgentPubRepository.setPwd(user, md5, code)
            // Reached only if setPwd returns without throwing.
            back()
        }, {
        }, {
        }, loading = loading)
    }
}
