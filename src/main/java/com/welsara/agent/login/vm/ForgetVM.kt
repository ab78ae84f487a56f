/*
 * Checks a forgot-password SMS code through the shared repository and calls back once the check
 * returns without throwing.
 */
package com.welsara.agent.login.vm

import com.zx.common.ktx.launch
import com.zx.common.repository.AgentPubRepository
import com.zx.common.vm.MsgViewModel
import kotlinx.coroutines.flow.MutableStateFlow

class ForgetVM : MsgViewModel() {
    var phone = MutableStateFlow<String>("")
    fun getPhone(user: String) {
        launch({

        })
    }

    fun next(user: String, code: String, back: () -> Unit) {
        launch({
            AgentPubRepository.checkSmsCode(user, "", code, "忘记密码")
            back()
        }, {
        }, {
            // No loading state is passed to launch here, so this handler clears the inherited flag
            // itself.
            loading.value = false
        })
    }
}
