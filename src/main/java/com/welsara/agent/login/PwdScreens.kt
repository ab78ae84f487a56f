/*
 * Holds the three password screens of the login flow. ForgetScreen checks a phone and SMS code
 * through ForgetVM, then navigates to the set-password route with both in its path. SetPwdScreen
 * and ResetPwdScreen read their arguments back with routeArg and share PwdForm, which only checks
 * that the two entries agree before handing the password to the view model. The SMS code is
 * requested through GraphCodeDialog, whose success starts ForgetVM's countdown. The countdown text
 * in timeStr also decides whether a tap on it does anything.
 */
package com.welsara.agent.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.welsara.agent.login.vm.ForgetVM
import com.welsara.agent.login.vm.ResetPwdVM
import com.welsara.agent.login.vm.SetPwdVM
import com.zx.base.ktx.clickableNotBg
import com.zx.base.utils.ToastUtils
import com.zx.base.widget.GradientButton
import com.zx.base.widget.TitleBar
import com.zx.common.appNavController
import com.zx.common.widget.INPUT_DIGITS
import com.zx.common.widget.Input
import com.zx.graph_code_dialog.GraphCodeDialog
import com.zx.graph_code_dialog.MDL_TYPE_FORGET_PWD

/** A route argument of the destination this screen is shown for (its NavBackStackEntry). */
@Composable
private fun routeArg(name: String): String =
    (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments?.getString(name) ?: ""

/** 忘记密码: phone (from the route) and SMS code (after the image code), then set a new password. */
@Composable
fun ForgetScreen() {
    val navController = appNavController.current
    val model: ForgetVM = viewModel()
    val routePhone = routeArg("phone")
    // The route phone seeds the field only on first composition; later edits survive recreation
    // through rememberSaveable.
    val phone = rememberSaveable { mutableStateOf(routePhone) }
    val code = rememberSaveable { mutableStateOf("") }
    val showImageCode = remember { mutableStateOf(false) }
    val time = model.timeStr.collectAsState()
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(text = "忘记密码")
        Column(modifier = Modifier.padding(20.dp)) {
            Input(value = phone.value, hint = "请输入手机号码", onValueChange = { phone.value = it },
                options = KeyboardOptions(keyboardType = KeyboardType.Phone), digits = INPUT_DIGITS, maxLength = 11)
            Input(value = code.value, hint = "请输入验证码", onValueChange = { code.value = it },
                options = KeyboardOptions(keyboardType = KeyboardType.Number), digits = "0123456789", maxLength = 6,
                trailing = {
                    Text(text = time.value, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp,
                        modifier = Modifier.clickableNotBg {
                            // While timeStr contains 秒 the countdown is running and taps are
                            // ignored. Otherwise a phone must be entered before the image code
                            // dialog opens.
                            when {
                                time.value.contains("秒") -> {}
                                phone.value.isEmpty() -> ToastUtils.normal("请输入手机号码")
                                else -> showImageCode.value = true
                            }
                        })
                })
            Spacer(Modifier.height(40.dp))
            GradientButton(text = "下一步") {
                // Only emptiness is checked here, in order phone then code; navigation happens
                // only inside the callback given to model.next.
                when {
                    phone.value.isEmpty() -> ToastUtils.normal("请输入手机号码")
                    code.value.isEmpty() -> ToastUtils.normal("请输入验证码")
                    else -> model.next(phone.value, code.value) {
                        // Phone and code become two path segments, route/{phone}/{code}, which
                        // SetPwdScreen reads back as its phone and code arguments.
                        navController.navigate(LoginRoute.SetPwd.route + "/${phone.value}/${code.value}")
                    }
                }
            }
        }
    }
    // The dialog's success callback clears any old code and starts the countdown, which turns the
    // trailing text into a timer that ignores taps.
    GraphCodeDialog(show = showImageCode, key = MDL_TYPE_FORGET_PWD, phone = phone.value, isForget = true) {
        code.value = ""
        model.starTimer()
    }
}

/** 设置新密码 (after 忘记密码): every account of the phone gets it; back to the login page. */
@Composable
fun SetPwdScreen() {
    val navController = appNavController.current
    val model: SetPwdVM = viewModel()
    val phone = routeArg("phone")
    val code = routeArg("code")
    // The code taken from the route is sent along with the new password.
    PwdForm("设置新密码") { pwd ->
        model.setPwd(phone, pwd, code) {
            ToastUtils.normal("密码设置成功")
            // Pops back to the login destination, keeping it since inclusive is false, and removes
            // every screen above it.
            navController.popBackStack(LoginRoute.Login.route, false)
        }
    }
}

/** 修改默认密码 (first login): the account and the reset code come with the route. */
@Composable
fun ResetPwdScreen() {
    val navController = appNavController.current
    val model: ResetPwdVM = viewModel()
    val userName = routeArg("userName")
    val code = routeArg("code")
    PwdForm("修改默认密码") { pwd ->
        model.setPwd(userName, pwd, code) {
            ToastUtils.normal("密码修改成功")
            // Pops only this screen, unlike SetPwdScreen, which returns all the way to the login
            // page.
            navController.popBackStack()
        }
    }
}

/** New password typed twice; [submit] gets it once both agree. */
@Composable
private fun PwdForm(title: String, submit: (String) -> Unit) {
    // Both fields use rememberSaveable, so typed passwords survive configuration changes.
    val pwd: MutableState<String> = rememberSaveable { mutableStateOf("") }
    val again: MutableState<String> = rememberSaveable { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(text = title)
        Column(modifier = Modifier.padding(20.dp)) {
            Input(value = pwd.value, hint = "请输入新密码", onValueChange = { pwd.value = it },
                digits = INPUT_DIGITS, maxLength = 32, transformation = PasswordVisualTransformation())
            Input(value = again.value, hint = "请再次输入新密码", onValueChange = { again.value = it },
                digits = INPUT_DIGITS, maxLength = 32, transformation = PasswordVisualTransformation())
            Spacer(Modifier.height(40.dp))
            Box(modifier = Modifier.fillMaxWidth()) {
                GradientButton(text = "确定") {
                    // Emptiness is tested before agreement, so an empty first field gets its own
                    // message even when the second field differs. No other rule, such as a minimum
                    // length, is checked here.
                    when {
                        pwd.value.isEmpty() -> ToastUtils.normal("请输入新密码")
                        pwd.value != again.value -> ToastUtils.normal("两次输入的密码不一致")
                        else -> submit(pwd.value)
                    }
                }
            }
        }
    }
}
