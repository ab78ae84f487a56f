/*
 * Shows the launch screen and decides where the app goes next. If the stored privacy consent flag
 * is set, a short countdown runs and then the screen leaves for the main page, the login page or
 * the guide page, based on the guide and login flags from SplashVM. Otherwise it opens the privacy
 * dialog. Accepting the dialog stores consent, runs the SDK setup and takes the same route
 * straight away.
 */
package com.jh.app.common.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jh.app.common.AppRoute
import com.jh.app.common.AppSDKInit
import com.jh.app.common.vm.SplashVM
import com.welsara.agent.login.LoginRoute
import com.zx.base.BaseApp
import com.zx.base.utils.PrefUtils
import com.zx.common.appNavController
import com.zx.common.repository.H5Path
import com.zx.common.theme.SetStatusBarColor
import com.zx.dialog_privacy.PrivacyDialog
import com.zx.lib_web.WebSdk
import kotlinx.coroutines.delay

/**
 * Delegated to PrefUtils under the key IS_AGREE_KEY with default false; in this code it is set to
 * true only by the dialog's accept callback.
 */
var isAgree by PrefUtils("IS_AGREE_KEY", false)// 是否通过了隐私协议

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SplashScreen() {
    val navController = appNavController.current
    val vm: SplashVM = viewModel()
    // Countdown value and the LaunchedEffect key: starting at 1, the first run waits 300 ms and
    // drops it to 0, which relaunches the effect, and that second run navigates after another 300
    // ms, about 600 ms in total.
    var time by remember { mutableStateOf(1) }
    // Both flags are read when navigation happens, so their latest collected values decide the
    // route.
    val isGuide by vm.isGuide.collectAsState()
    val isLogin by vm.login.collectAsState()
    var visible by remember { mutableStateOf(true) }
    // Kept as a MutableState rather than a delegated var so the same state object can be handed to
    // PrivacyDialog.
    val showPrivacy = remember { mutableStateOf(false) }
    SetStatusBarColor(Color.White, true)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { TopAppBar(title = {}, colors = TopAppBarDefaults.topAppBarColors(scrolledContainerColor = Color.White, containerColor = Color.White, navigationIconContentColor = Color.White, titleContentColor = Color.White)) },
        containerColor = Color.White,
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent), contentAlignment = Alignment.Center
        ) {
            AnimatedVisibility(
                visible,
                enter = fadeIn(initialAlpha = 0.3f),
                exit = scaleOut(targetScale = 0f),
            ) {
            }
        }
        if (isAgree) {
            LaunchedEffect(time) {
                delay(300L)
                // Changing time is what restarts the effect; only the run that sees 0 navigates.
                if (time > 0) time-- else {
                    // The splash screen is popped before navigating so Back does not return to it.
                    navController.popBackStack()
                    if (isGuide) {
                        //是否登录
                        if (isLogin) {
                            navController.navigate(AppRoute.Main.route + "/0")
                        } else {
                            navController.navigate(LoginRoute.Login.route)
                        }
                    } else {
                        navController.navigate(AppRoute.Guide.route)
                    }
                }
            }
        } else {
            //显示隐私协议
            showPrivacy.value = true
        }

        PrivacyDialog(
            show = showPrivacy,
            appName = BaseApp.AppName,
            agreementPreview = remember(navController) {
                { type ->
                    WebSdk.startWeb(
                        navController,
                        if (type == "policyType") H5Path.COMMON_H5_ACCOUNT_POLICY else H5Path.COMMON_H5_ACCOUNT_AGREEMENT
                    )
                }
            },
            btClickBack = remember(navController, isGuide, isLogin) {
                {
                    isAgree=true
                    // Runs only after consent has been stored, before leaving the splash screen.
                    AppSDKInit.agreeNormalInit(BaseApp.appContext)
                    navController.popBackStack()
                    if (isGuide) {
                        //是否登录
                        if (isLogin) {
                            navController.navigate(AppRoute.Main.route + "/0")
                        } else {
                            navController.navigate(LoginRoute.Login.route)
                        }
                    } else {
                        navController.navigate(AppRoute.Guide.route)
                    }
                }
            })
    }
}
