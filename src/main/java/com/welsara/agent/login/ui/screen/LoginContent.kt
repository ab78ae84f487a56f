/*
 * Connects the login dialog to navigation, dialog visibility and the view model's phone login.
 * LoginDialogContent receives the account state and three lambdas: forgot password, dismiss and
 * submit.
 */
package com.welsara.agent.login.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.welsara.agent.login.LoginRoute
import com.welsara.agent.login.vm.LoginVM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LoginContent(
    checkAccount: MutableState<String>,//手机号
    scope: CoroutineScope,
    navController: NavHostController,
    model: LoginVM,
    checkAccountCode: MutableState<String>,//校验码
    isAuthLogin: MutableState<Boolean>,//是否一键登录
    loginSuccess: () -> Unit,
    isShow: MutableState<Boolean>
) {

    // Submit reads the verification code and one-click flag when the user submits, not at
    // composition time. loginSuccess runs only from phoneLoginNext's callback.
    LoginDialogContent(
        checkAccount,
        {
            scope.launch { isShow.value = false }
            // The forgot lambda's argument becomes the phone query parameter. For example, "123"
            // gives the Forget route followed by "?phone=123".
            navController.navigate(LoginRoute.Forget.route + "?phone=$it")
        },
        { scope.launch { isShow.value = false } },
        { username, password ->
            model.phoneLoginNext(
                username, password,
                checkAccountCode.value,
                isAuthLogin.value
            ) { loginSuccess() }
        }
    )
}
