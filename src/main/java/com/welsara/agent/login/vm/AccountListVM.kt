/*
 * Logs a user in by phone through the shared repository inside the base launch helper, saves the
 * returned user, then runs the caller's callback.
 */
package com.welsara.agent.login.vm

import com.zx.common.ktx.launch
import com.zx.common.repository.AgentPubRepository
import com.zx.common.user.setUser
import com.zx.common.vm.BaseViewModel

class AccountListVM : BaseViewModel() {

    fun phoneLoginNext(userName: String, pwd: String, verificationCode: String, isAuthLogin: Boolean = false, back: () -> Unit) {
        launch({
            AgentPubRepository.phoneLogin(pwd, userName, verificationCode)
                ?.apply {
                    // Set before setUser so the saved user already carries the flag.
                    isPhoneLogin = isAuthLogin
                    setUser(this)
                    back()
                }
        }, {
        }, {
        }, loading = loading)
    }

    fun accountLogin(user: String, pwd: String, isMyPhone: Boolean, back: () -> Unit) {
        launch({

        }, loading = loading)
    }


}
