/*
 * Defines the fixed set of login-flow destinations, each a singleton holding a path under the
 * "login/" prefix.
 */
package com.welsara.agent.login

sealed class LoginRoute(val route: String){
  object Login: LoginRoute("login/login")
  object SetPwd: LoginRoute("login/setpwd")
  object BindWeChat: LoginRoute("login/BindWeChat")
  object AccountList: LoginRoute("login/AccountList")
  object Forget: LoginRoute("login/forget")
  object ResetPwd: LoginRoute("login/resetPwd")
  object UpdateUser: LoginRoute("login/UpdateUser")
}
