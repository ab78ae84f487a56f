/*
 * Builds the login page and the phone-login flow around it. LoginScreen owns every piece of state
 * as MutableState and hands the same objects to LoginForm and to the confirm dialog, so a write
 * from either side shows up in the other. A phone check, by SMS or carrier, ends in
 * phoneLoginNext. Depending on how many accounts come back, it shows a toast, opens the
 * one-account dialog through isShow, or navigates to the account list; getToken is the carrier
 * entry to that same step. The remember-account choice is kept in DataStore under
 * REMEMBER_USER_KEY, written by setRememberUser and read when the page is first composed.
 */
package com.welsara.agent.login.ui.screen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.rich.oauth.core.RichAuth
import com.welsara.agent.login.LoginRoute
import com.welsara.agent.login.vm.LoginVM
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.ktx.clickableNotBg
import com.zx.base.utils.ToastUtils
import com.zx.base.widget.BaseDialog
import com.zx.base.widget.DialogButton
import com.zx.base.widget.DialogTitle
import com.zx.common.appNavController
import com.zx.common.bean.PhoneLoginData
import com.zx.common.user.getLastUser
import com.zx.common.utils.DataStoreUtils
import com.zx.common.vm.BrandTypeVM
import com.zx.common.widget.Input
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** DataStore key of the "记住账号" choice. */
const val REMEMBER_USER_KEY = "REMEMBER_USER_KEY"

/** The carrier one-key login appId of this app (the registration is not part of the sources). */
const val RICH_APP_ID = "300012000000"

/**
 * 登录页: holds the state [LoginForm] reads and writes, registers the carrier one-key login
 * (its pre-login decides whether "本机号码" is offered) and, with "记住账号" on, starts with the
 * last account filled in.
 */
@Composable
fun LoginScreen(loginSuccess: () -> Unit, brandTypeVM: BrandTypeVM) {
    val model: LoginVM = viewModel()
    val context = LocalContext.current
    val navController = appNavController.current
    val scope = rememberCoroutineScope()
    // State made with rememberSaveable (password, phone, isPhone, agree) is restored after a
    // configuration change or process recreation. The plain remember values start over in those
    // cases.
    val showImageCode = remember { mutableStateOf(false) }
    val password = rememberSaveable { mutableStateOf("") }
    val preState = remember { mutableStateOf(false) }
    val phone = rememberSaveable { mutableStateOf("") }
    val isPhone = rememberSaveable { mutableStateOf(false) }
    val agree = rememberSaveable { mutableStateOf(false) }
    val isAuthLogin = remember { mutableStateOf(false) }
    val checkAccountCode = remember { mutableStateOf("") }
    val checkAccount = remember { mutableStateOf("") }
    val curDevInfo = remember { mutableStateOf(BaseUrlHelper.configDevInfo) }
    val setPhone = remember { mutableStateOf("") }
    val setPwd = remember { mutableStateOf("") }
    val time = model.timeStr.collectAsState()
    val isShow = remember { mutableStateOf(false) }
    // The DataStore flag is read once, when this state is first created. A later setRememberUser
    // call does not change it until the page is composed anew.
    val rememberAccount = remember { mutableStateOf(DataStoreUtils.readBooleanData(REMEMBER_USER_KEY)) }
    val isPre = remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once each time the screen enters composition. The last user is
    // filled in only while phone is still empty, so a restored or typed number is not overwritten.
    LaunchedEffect(Unit) {
        if (rememberAccount.value && phone.value.isEmpty()) {
            getLastUser()?.let { phone.value = it.username }
        }
        // isPre is handed to the init callback so the carrier pre-login result reaches the form,
        // which reads the same state object.
        RichAuth.getInstance().init(context, RICH_APP_ID, LoginInitCallback(model, context, isPre))
    }

    // Every state object is passed by reference, and the trailing () invokes what LoginForm
    // returns.
    LoginForm(
        showImageCode, password, model, preState, scope, brandTypeVM, phone, isPhone, agree,
        isAuthLogin, loginSuccess, checkAccountCode, checkAccount, navController, curDevInfo,
        setPhone, setPwd, time, isShow, rememberAccount, context, isPre,
    )()

    // The single-account dialog is composed only while isShow is true; phoneLoginNext sets it when
    // exactly one account comes back.
    if (isShow.value) {
        LoginContent(checkAccount, scope, navController, model, checkAccountCode, isAuthLogin, loginSuccess, isShow)
    }
}

/** Stores the "记住账号" choice; the login page reads it on its next start. */
fun setRememberUser(remember: Boolean) {
    DataStoreUtils.putSyncData(REMEMBER_USER_KEY, remember)
}

/**
 * After the phone (SMS or carrier) check: one account opens the confirm dialog for it, several go
 * to the account list.
 */
fun phoneLoginNext(
    isAuthLogin: MutableState<Boolean>,
    checkAccountCode: MutableState<String>,
    checkAccount: MutableState<String>,
    scope: CoroutineScope,
    navController: NavHostController,
    model: LoginVM,
    loginSuccess: () -> Unit,
    isShow: MutableState<Boolean>,
    data: PhoneLoginData,
) {
    // Both values are written before the coroutine starts. The dialog and the later login
    // therefore already see the check code and whether this was a carrier login.
    isAuthLogin.value = data.isAuthLogin
    // A missing check code becomes an empty string.
    checkAccountCode.value = data.verificationCode ?: ""
    val accounts = data.userNameList.orEmpty()
    // The branch runs on the caller's composition scope. If that scope is cancelled first, none of
    // the three outcomes happens.
    scope.launch {
        // The outcome depends on the account count. With 0, the not-registered toast shows. With
        // 1, that account is stored and the dialog opens. With 2 or more, e.g. three accounts, the
        // app navigates to the account list, putting the whole PhoneLoginData as JSON in the route
        // and isAuthLogin in the isMyPhone query.
        when {
            accounts.isEmpty() -> ToastUtils.normal("该手机号未注册")
            accounts.size == 1 -> {
                checkAccount.value = accounts[0].account
                isShow.value = true
            }
            else -> navController.navigate(
                LoginRoute.AccountList.route + "/${Gson().toJson(data)}?isMyPhone=${data.isAuthLogin}"
            )
        }
    }
}

/** "本机号码": the carrier's auth page, then its token is exchanged for the phone's accounts. */
fun getToken(
    model: LoginVM,
    context: Context,
    isAuthLogin: MutableState<Boolean>,
    checkAccountCode: MutableState<String>,
    checkAccount: MutableState<String>,
    scope: CoroutineScope,
    navController: NavHostController,
    loginSuccess: () -> Unit,
    isShow: MutableState<Boolean>,
) {
    // The context must be an Activity, otherwise the cast throws ClassCastException. The returned
    // PhoneLoginData goes to phoneLoginNext just as an SMS result does.
    model.getToken(context as Activity) {
        phoneLoginNext(isAuthLogin, checkAccountCode, checkAccount, scope, navController, model, loginSuccess, isShow, it)
    }
}

/** A login type switch: icon above its label. */
@Composable
fun TypeItem(text: String, icon: Int, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickableNotBg(onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // icon is a drawable resource id, and the label doubles as the content description.
        Image(painter = painterResource(icon), contentDescription = text, modifier = Modifier.size(40.dp))
        Spacer(Modifier.height(6.dp))
        Text(text = text, color = MaterialTheme.colorScheme.tertiary, fontSize = 12.sp)
    }
}

/**
 * The account the phone belongs to, to log in with: the password may stay empty (the phone's
 * check code logs in), "忘记密码" hands the account on to the forgot-password page.
 */
@Composable
fun LoginDialogContent(
    checkAccount: MutableState<String>,
    forget: (String) -> Unit,
    close: () -> Unit,
    login: (String, String) -> Unit,
) {
    // The typed password lives only while the dialog is composed, so reopening the dialog starts
    // with an empty field.
    val pwd = remember { mutableStateOf("") }
    BaseDialog(close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.padding(horizontal = 37.5.dp)) {
            Column(modifier = Modifier.background(Color.White, RoundedCornerShape(8.dp))) {
                Spacer(Modifier.height(20.dp))
                DialogTitle("登录账号")
                Text(
                    text = checkAccount.value,
                    color = MaterialTheme.colorScheme.secondary,
                    fontSize = 16.sp,
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
                Box(modifier = Modifier.padding(horizontal = 20.dp)) {
                    // Input caps the password at 32 characters and masks it.
                    Input(
                        value = pwd.value,
                        hint = "请输入密码(可不填)",
                        onValueChange = { pwd.value = it },
                        options = KeyboardOptions(keyboardType = KeyboardType.Password),
                        maxLength = 32,
                        transformation = PasswordVisualTransformation(),
                    )
                }
                Text(
                    text = "忘记密码",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .padding(20.dp, 8.dp)
                        .clickableNotBg { forget(checkAccount.value) }
                )
                // Login hands over the shown account and the password as typed, which may be
                // empty. Cancel calls close, the same callback given to BaseDialog.
                DialogButton(close, { login(checkAccount.value, pwd.value) }, "取消", "登录")
            }
        }
    }
}
