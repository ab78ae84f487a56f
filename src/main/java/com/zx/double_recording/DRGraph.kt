package com.zx.double_recording

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.zx.double_recording.screen.PreviewScreen
import com.zx.double_recording.screen.SignScreen
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 双录：预览（签名、刷脸状态、开始认证）和手写签名两页；loadingFlag 是 App 的加载遮罩，
 * PreviewVM 的请求通过 DRSdk.appLoading 驱动它。
 */
fun NavGraphBuilder.drSdkGraph(navController: NavHostController, loadingFlag: MutableStateFlow<Boolean>) {
    // The flag is stored before the routes are registered, so PreviewVM can reach it from either
    // page through DRSdk.
    DRSdk.appLoading = loadingFlag
    composable(DRRoute.Preview.route) {
        PreviewScreen(navController)
    }
    composable(DRRoute.Sign.route) {
        SignScreen(navController)
    }
}
