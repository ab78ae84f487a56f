/*
 * Draws a login screen whose state lives entirely in caller-owned MutableState holders passed to
 * the constructor, so each write made here recomposes the screen and is visible to the caller. The
 * isPhone flag switches the form between phone-plus-SMS-code login and account-plus-password
 * login, changing hints, keyboards, allowed characters, lengths and the bottom switch entries. The
 * login button checks the fields in a fixed order and hands off to LoginVM.phoneLogin or
 * LoginVM.login, whose callbacks lead to phoneLoginNext or loginSuccess. Two flags, showImageCode
 * and preState, open the graphic-code dialog and the environment chooser drawn over the form.
 */
package com.welsara.agent.login.ui.screen

import android.content.Context
import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.welsara.agent.login.R
import com.welsara.agent.login.vm.LoginVM
import com.zx.base.BaseApp
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.base.ktx.clickableNotBg
import com.zx.base.rxtool.RxAppTool
import com.zx.base.utils.ToastUtils
import com.zx.base.widget.GradientButton
import com.zx.base.widget.SimpleButton
import com.zx.common.repository.H5Path
import com.zx.common.theme.pingFangFamily
import com.zx.common.utils.StringUtils
import com.zx.common.vm.BrandTypeVM
import com.zx.common.widget.INPUT_DIGITS
import com.zx.common.widget.Input
import com.zx.graph_code_dialog.GraphCodeDialog
import com.zx.graph_code_dialog.MDL_TYPE_AGENT_LOGIN_VERIFICATION_CODE
import com.zx.lib_web.WebSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ChoicePreDialog

/**
 * Holds no state of its own: every field is a reference to state, a callback or a controller
 * supplied by the caller. Several values come in pairs, phone with setPhone and password with
 * setPwd. The first of each pair is passed as an Input's value and the second as its state, so
 * code that resets a field here clears both.
 */
class LoginForm(    private val showImageCode: MutableState<Boolean>,
                       private val password: MutableState<String>,
                       private val model: LoginVM,
                       private val preState: MutableState<Boolean>,
                       private val scope: CoroutineScope,
                       private val brandTypeVM: BrandTypeVM,
                       private val phone: MutableState<String>,
                       private val isPhone: MutableState<Boolean>,
                       private val agree: MutableState<Boolean>,
                       private val isAuthLogin: MutableState<Boolean>,
                       private val loginSuccess: () -> Unit,
                       private val checkAccountCode: MutableState<String>,
                       private val checkAccount: MutableState<String>,
                       private val navController: NavHostController,
                       private val curDevInfo: MutableState<PreViewBean>,
                       private val setPhone: MutableState<String>,
                       private val setPwd: MutableState<String>,
                       private val time: State<String>,
                       private val isShow: MutableState<Boolean>,
                       private val rememberAccount: MutableState<Boolean>,
                       private val context: Context,
                       private val isPre: MutableState<Boolean>,) {
    /**
     * Declared as an operator so an instance is drawn by calling it like a function. Every State
     * read below happens during composition, so a change to any holder recomposes the affected
     * parts.
     */
    @Composable
    operator fun invoke() {
        // Children of a Box are drawn in order, so the background sits at the bottom, the form
        // above it, and the two dialogs at the end are layered over the form.
        Box(modifier = Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(R.mipmap.login_bg),
                contentDescription = "背景",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Content is stacked from the top; the weighted Spacer further down takes the leftover
            // height and pushes the switch entries and the version text toward the bottom.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(112.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The environment button exists only when the build flavor is not "prod". The
                    // 112dp Box keeps its height either way, so the logo sits at the same place in
                    // every flavor.
                    if (BaseApp.BUILD_FLAVOR != "prod") {
                        SimpleButton(
                            onClick = {
                                scope.launch {
                                    // Setting preState to true is what opens ChoicePreDialog at
                                    // the end of this method.
                                    preState.value = true
                                }
                            }
                        ) {
                            // Shows the name of the selected environment; it changes when the
                            // chooser's onSelect writes curDevInfo.
                            Text(text = curDevInfo.value.name)
                        }
                    }
                }

                Image(
                    painter = painterResource(R.mipmap.app_logo),
                    contentDescription = "",
                    modifier = Modifier
                        .size(68.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(24.dp))

                Box(modifier = Modifier.padding(start = 20.dp, end = 20.dp)){
                    // In phone mode only digits are accepted and the phone keyboard is used; in
                    // account mode INPUT_DIGITS sets the allowed characters. maxLength is 11 in
                    // both modes.
                    Input(
                        value = phone.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(51.5.dp),
                        hint = if (isPhone.value) "请输入手机号码" else "请输入登录账号",
                        onValueChange =  { phone.value = it },
                        state = setPhone,
                        options = KeyboardOptions(
                            keyboardType = if (isPhone.value) KeyboardType.Phone else KeyboardType.Text,
                            imeAction = ImeAction.Next,
                        ),
                        digits = if(isPhone.value)    "0123456789" else INPUT_DIGITS,
                        maxLength = 11,
                        showClear = true
                    )
                }

                Box(modifier = Modifier.padding(start = 20.dp, end = 20.dp)){
                    // In phone mode this field takes a code of up to 6 digits shown in clear text;
                    // in account mode it takes up to 32 characters drawn masked by
                    // PasswordVisualTransformation.
                    Input(
                        value = password.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(51.5.dp),
                        hint = if (isPhone.value) "请输入验证码" else "请输入密码",
                        onValueChange =  { password.value = it },
                        state = setPwd,
                        options = KeyboardOptions(
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Done,
                        ),
                        digits = if(isPhone.value) "0123456789" else INPUT_DIGITS,
                        maxLength = if(isPhone.value)6 else 32,
                        transformation =  if(isPhone.value) VisualTransformation.None else PasswordVisualTransformation(),
                        trailing = {
                            // Verification code countdown / request action in phone mode
                            if (isPhone.value) {
                                // Displays time.value, text supplied by the caller. Tapping it
                                // does not send anything by itself: it only opens the graphic-code
                                // dialog when the number passes the check.
                                Text(
                                    text = time.value,
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 13.sp,
                                    fontFamily = pingFangFamily,
                                    modifier = Modifier.clickableNotBg {
                                        // For example, an empty phone field fails
                                        // StringUtils.isMobileNum, so a toast appears and
                                        // showImageCode stays false.
                                        if (StringUtils.isMobileNum(phone.value)) {
                                            showImageCode.value = true
                                        } else {
                                            ToastUtils.normal("请输入正确的手机号码")
                                        }
                                    }
                                )
                            }
                        }
                    )
                }
                Spacer(Modifier.height(42.dp))

                Box( modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp)) {
                    // The whole row toggles agree, including the checkbox image and the lead-in
                    // text. The two agreement titles inside it have their own click handlers that
                    // open pages.
                    Row(
                        modifier = Modifier.clickableNotBg {
                            agree.value = !agree.value
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(if (agree.value) R.mipmap.check_s else R.mipmap.check_n),
                            contentDescription = "",
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "我已阅读并同意",
                            color = MaterialTheme.colorScheme.tertiary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = pingFangFamily
                        )
                        // apply makes the NavHostController the receiver, so `this` passed to
                        // WebSdk.startWeb is navController, together with the agreement page path.
                        Box(modifier = Modifier.clickableNotBg {
                            navController.apply {
                               WebSdk.startWeb(
                                   this,
                                   H5Path.COMMON_H5_ACCOUNT_AGREEMENT
                               )
                           }}, contentAlignment = Alignment.Center) {
                            Text(
                                text = "《用户服务协议》",
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = pingFangFamily,
                            )
                        }
                        // Same pattern as the agreement link above, but with the privacy policy
                        // path.
                        Box(modifier = Modifier.clickableNotBg {
                            navController.apply {
                                WebSdk.startWeb(
                                  this,
                                    H5Path.COMMON_H5_ACCOUNT_POLICY
                                )
                            }}, contentAlignment = Alignment.Center) {
                            Text(
                                text = "《隐私协议》",
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = pingFangFamily,
                            )
                        }
                    }

                }

                Spacer(modifier = Modifier.height(11.dp))
                // Checks run in a fixed order: empty account or phone, then phone format (phone
                // mode only), then empty password or code, then agreement. The first failure shows
                // a toast and returns from the lambda, so no login call is made. For example,
                // phone mode with a short number and no code reports the number, not the code.
                GradientButton(
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp),
                    text = "立即登录",
                    colors = listOf(
                        MaterialTheme.colorScheme.surfaceBright,
                        MaterialTheme.colorScheme.surfaceContainer
                    ),
                    onClick =  {
                        if (TextUtils.isEmpty(phone.value)) {
                            if (isPhone.value) {
                                ToastUtils.normal("请输入手机号码")
                            } else {
                                ToastUtils.normal("请输入账号")
                            }
                            return@GradientButton
                        }
                        if (isPhone.value) {
                            if (!StringUtils.isMobileNum(phone.value)) {
                                ToastUtils.normal("请输入正确的手机号码")
                                return@GradientButton
                            }
                        }
                        if (TextUtils.isEmpty(password.value)) {
                            ToastUtils.normal(if (isPhone.value) "请输入验证码" else "请输入密码")
                            return@GradientButton
                        }
                        //判断是否同意协议
                        if (!agree.value) {
                            ToastUtils.normal("请先阅读并勾选用户服务协议以及隐私协议")
                            return@GradientButton
                        }
                        if (isPhone.value) {
                            // The result passed to this callback as `it` is forwarded to
                            // phoneLoginNext, together with the same state holders, scope and
                            // controller that getToken also receives.
                            model.phoneLogin(phone.value, password.value) {
                                phoneLoginNext(
                                    isAuthLogin,
                                    checkAccountCode,
                                    checkAccount,
                                    scope,
                                    navController,
                                    model,
                                    loginSuccess,
                                    isShow,
                                    it
                                )
                            }
                        } else {
                            // Account login ignores any result and goes straight to loginSuccess
                            // once the model calls back.
                            model.login(
                                phone.value,
                                password.value
                            ) {
                                loginSuccess()
                            }

                        }
                    }
                )
                // The remember-account option appears only in account mode.
                if (!isPhone.value) {
                    Spacer(modifier = Modifier.height(14.dp))
                    Box(modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp)
                        .fillMaxWidth()) {
                        Row(
                            modifier = Modifier
                                .clickableNotBg {
                                    rememberAccount.value = !rememberAccount.value
                                    // The flag is flipped first and the new value is passed on, so
                                    // setRememberUser always gets the state after the toggle.
                                    setRememberUser(rememberAccount.value)
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(
                                    if (rememberAccount.value) R.mipmap.check_s
                                    else R.mipmap.check_n
                                ),
                                contentDescription = "",
                                modifier = Modifier.size(16.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = "记住账号",
                                color = MaterialTheme.colorScheme.tertiary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = pingFangFamily
                            )
                        }
                    }
                }
                // A weight modifier inside a Column gives this Spacer all remaining height; on a
                // short screen it shrinks to zero.
                Spacer(modifier = Modifier.weight(1f))

                // Login type switch entries
                Box {
                    // The two blocks depend on opposite values of isPhone, so exactly one set of
                    // entries shows. Each set has the local-number entry when isPre is true, plus
                    // an entry that switches to the other mode.
                    Row {
                        if (!isPhone.value) {
                            if (isPre.value) {
                                // One-tap login is offered only when isPre is true. It refuses
                                // with a toast until the agreement box is checked; otherwise
                                // getToken gets the same states as the phone-login path.
                                TypeItem("本机号码", R.mipmap.login_type_phone) {
                                    if (!agree.value) {
                                        ToastUtils.normal("请先阅读并勾选用户服务协议以及隐私协议")
                                    } else {
                                        getToken(
                                            model,
                                            context,
                                            isAuthLogin,
                                            checkAccountCode,
                                            checkAccount,
                                            scope,
                                            navController,
                                            loginSuccess,
                                            isShow
                                        )
                                    }
                                }
                                // Fixed 91dp gap between the two entries; without the local-number
                                // entry the switch entry stands alone.
                                Spacer(modifier = Modifier.width(91.dp))
                            }
                            // The label depends on isPre: "其他手机" when the local-number entry is
                            // beside it, otherwise "手机登录". Both labels lead to the same action.
                            TypeItem(
                                if (isPre.value) "其他手机" else "手机登录",
                                R.mipmap.login_type_other
                            ) {
                                // isPhone was just set to true, so the next test depends only on
                                // the number. It checks setPhone, not phone. A value that fails
                                // isMobileNum, such as an account name, is cleared from both
                                // holders; a valid number is kept.
                                isPhone.value = true
                                if (isPhone.value && !StringUtils.isMobileNum(setPhone.value)) {
                                    phone.value = ""
                                    setPhone.value = ""
                                }
                                // Both the displayed password and its input state are reset,
                                // because a password typed in account mode must not be taken as an
                                // SMS code. The same pair is cleared when switching back to
                                // account login.
                                setPwd.value = ""
                                // The password pair is cleared the same way when switching to
                                // account login, so neither mode starts with text typed in the
                                // other.
                                password.value = ""
                            }
                        }
                        if (isPhone.value) {
                            if (isPre.value) {
                                TypeItem("本机号码", R.mipmap.login_type_phone) {
                                    if (!agree.value) {
                                        ToastUtils.normal("请先阅读并勾选用户服务协议以及隐私协议")
                                    } else {
                                        getToken(
                                            model,
                                            context,
                                            isAuthLogin,
                                            checkAccountCode,
                                            checkAccount,
                                            scope,
                                            navController,
                                            loginSuccess,
                                            isShow
                                        )
                                    }
                                }
                                Spacer(modifier = Modifier.width(91.dp))
                            }
                            // Only the password pair is cleared here; the phone number stays and
                            // shows up as the account value.
                            TypeItem("账号登录", R.mipmap.login_type_account) {
                                isPhone.value = false
                                setPwd.value = ""
                                password.value = ""
                            }
                        }
                    }
                }

                //APP版本号
                Box( modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 80.dp), contentAlignment = Alignment.Center) {
                    // The version name is read through BaseApp.appContext, not through the context
                    // given to the constructor.
                    Text(
                        text = "APP版本号V${RxAppTool.getAppVersionName(BaseApp.appContext)}",
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 10.sp,
                        fontFamily = pingFangFamily
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
            }

            // Visible while showImageCode is true and given the current phone value. On confirm it
            // closes itself, clears password.value (setPwd is left unchanged) and calls
            // model.starTimer.
            GraphCodeDialog(
                show = showImageCode,
                key = MDL_TYPE_AGENT_LOGIN_VERIFICATION_CODE,
                phone = phone.value,
                onConfirm = {
                    showImageCode.value = false
                    password.value = ""
                    model.starTimer()
                }
            )

            // Bound to preState, which the environment button sets. On selection, the chosen item
            // is stored in curDevInfo, which updates that button's label, and passed on to
            // brandTypeVM.
            ChoicePreDialog(
                state = preState,
                onSelect = {
                    scope.launch {
                        curDevInfo.value = it
                        brandTypeVM.setCurDevInfo(it)
                    }
                }
            )
        }
    }
}
