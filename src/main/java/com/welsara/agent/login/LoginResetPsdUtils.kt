/*
 * Runs login, logout and reset-status requests from LoginRepository in coroutines and reports
 * results through callbacks. The two reset-status overloads differ only in scope and loading
 * arguments. Both call getData, and both report failure as false with an empty string.
 */
package com.welsara.agent.login

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.welsara.agent.login.repository.LoginRepository
import com.zx.common.bean.AgentLoginResult
import com.zx.common.user.logoutUser
import com.zx.common.user.setUser
import com.zx.common.vm.BaseViewModel
import com.zx.lib_net.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 重置密码
 */
object LoginResetPsdUtils {
  fun netFirstLoginResetPsd(vm: BaseViewModel, back: ((Boolean, String?) -> Unit)? = null){
    vm.launch(
      block = {
        getData(back)
      },
      onError = {
        back?.invoke(false, "")
      },
      onComplete = {},
      appLoading = MutableStateFlow(false),
    )
  }

  fun netFirstLoginResetPsd(ac: LifecycleOwner, back: ((Boolean, String?) -> Unit)? = null){
    ac.lifecycleScope.launch(
      block = {
        getData(back)
      },
      onError = {
        back?.invoke(false, "")
      },
      onComplete = {},
      showLoading = false,
    )
  }

  /**
   * A null repository result becomes (false, null). Otherwise the bean's status and security code
   * are passed on.
   */
  private suspend fun getData(back: ((Boolean, String?) -> Unit)?) {
    val bean = LoginRepository.resetDefaultPsdStatus()
    back?.invoke(bean?.firstLoginStatus() ?: false, bean?.securityCode)
  }


  fun login(ac: LifecycleOwner,
            username: String,
            code: String,
            success: (AgentLoginResult) -> Unit) {
    ac.lifecycleScope.launch(
      block = {
        val result = LoginRepository.phoneLogin("", username, code)
        if(null != result){
          // The user is stored, flagged as a phone login, before success runs. A null result skips
          // both steps, so success is not invoked.
          result.apply { isPhoneLogin = true }.setUser()
          success.invoke(result)
        }
      }
    )
  }

  fun logout(ac: LifecycleOwner, back: () -> Unit) {
    // If the server logout throws, the error handler starts a new coroutine that still clears the
    // local user and calls back.
    ac.lifecycleScope.launch(
      block = {
        LoginRepository.logout()
        logoutUser()
        back.invoke()
      },
      onError = {
        ac.lifecycleScope.launch(
          block = {
            logoutUser()
            back.invoke()
          }
        )
      },
      showLoading = false,
    )
  }
}
