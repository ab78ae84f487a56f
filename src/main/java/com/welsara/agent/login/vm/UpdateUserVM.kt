/*
 * Holds the saved accounts and the current account as state flows for a screen that switches
 * between or removes accounts. On creation it loads the current user, sets the key to that user's
 * username and sorts the saved users newest first by their time. login signs in again with a saved
 * account's stored credentials, unless its time is more than 30 days old; an expired account is
 * deleted and logged out instead. logout records the last user, calls the repository and then
 * clears the local session.
 */
package com.welsara.agent.login.vm

import androidx.lifecycle.viewModelScope
import com.welsara.agent.login.repository.LoginRepository
import com.zx.base.utils.ToastUtils
import com.zx.common.bean.AgentLoginResult
import com.zx.common.ktx.launch
import com.zx.common.user.getUser
import com.zx.common.user.getUserList
import com.zx.common.user.logoutUser
import com.zx.common.user.saveUserList
import com.zx.common.user.setLastUser
import com.zx.common.user.setUser
import com.zx.common.vm.BaseViewModel
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class UpdateUserVM : BaseViewModel() {
    val userList = MutableStateFlow<List<AgentLoginResult>>(emptyList())
    val user = MutableStateFlow<AgentLoginResult?>(null)
    val key = MutableStateFlow("")

    fun setKey(k: String) {
        this.key.value = k
    }

    init {
        getData()
    }

    private fun getData() {
        viewModelScope.launch {
            val u = getUser()
            if (u != null) {
                user.value = u
                key.value = u.username
            }
            userList.value = getUserList().values.sortedByDescending { it.time }
        }
    }

    fun logout(last: AgentLoginResult?, back: () -> Unit) {
        launch({
            last.setLastUser()
            delay(100)
            LoginRepository.logout()
            removeUser()
            back()
        }, {
            // Even if the repository logout fails, the local session is still cleared and back
            // still runs.
            removeUser()
            back()
        }, {}, false, loading)
    }

    private fun removeUser() {
        viewModelScope.launch {
            logoutUser()
        }
    }

    fun login(user: AgentLoginResult, success: () -> Unit, back: () -> Unit) {
        launch({
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, -30)
            // The cutoff is now minus 30 days, so a saved time from 31 days ago falls below it.
            if (user.time < calendar.timeInMillis) { //超期
                ToastUtils.normal("登录信息已过期请重新登录")
                deleteUser(user)
                logout(user) {
                    back()
                }
                return@launch
            }
            val u = LoginRepository.login(user.username, user.pwd, "account")
            // A null result does nothing, so neither success nor back is called.
            u?.let {
                // The stored password is copied onto the new result before it becomes the current
                // user.
                it.pwd = user.pwd
                it.setUser()
                success()
            }
        }, {
            // Any failure of the login call is treated like expiry: the account is removed and
            // then logged out.
            ToastUtils.normal("登录信息已过期请重新登录")
            deleteUser(user)
            logout(user) {
                back()
            }
        }, {}, false, loading)
    }

    fun deleteUser(user: AgentLoginResult?) {
        viewModelScope.launch {
            getUserList().apply {
                remove(user?.username)
                saveUserList(this)
                // Runs after the save so the flows show the updated list.
                getData()
            }
        }
    }
}
