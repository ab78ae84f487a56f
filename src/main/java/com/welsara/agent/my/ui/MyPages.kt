/*
 * Holds the secondary pages reached from 我的. Each one goes through Page, which adds a title bar
 * whose back icon pops the shared nav controller. The about page reads AboutVM, and the policy
 * page opens two web pages. The permission page lists the app's declared runtime permissions with
 * their grant state and re-reads that state each time the screen resumes.
 */
package com.welsara.agent.my.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welsara.agent.my.R
import com.welsara.agent.my.vm.AboutVM
import com.zx.base.BaseApp
import com.zx.base.widget.BackIcon
import com.zx.base.widget.TitleBar
import com.zx.common.appNavController
import com.zx.common.repository.H5Path
import com.zx.common.widget.LeftRightItem
import com.zx.lib_web.WebSdk

/**
 * Back pops one entry from appNavController, and content is placed directly below the title bar.
 */
@Composable
private fun Page(title: String, content: @Composable () -> Unit) {
    val navController = appNavController.current
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        TitleBar(left = { BackIcon { navController.popBackStack() } }, text = title)
        content()
    }
}

/**
 * 关于我们: the version, the service line and public account, and the version check.
 */
@Composable
fun AboutScreen() {
    val vm: AboutVM = viewModel()
    // Until the model emits, about is null and both info rows show empty values.
    val about = vm.about.collectAsState()
    Page("关于我们") {
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Image(painter = painterResource(R.mipmap.about_icon), contentDescription = "", modifier = Modifier.size(72.dp))
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = "V${BaseApp.versionName}", fontSize = 14.sp, color = MaterialTheme.colorScheme.tertiary)
        }
        LeftRightItem(left = "客服电话", right = about.value?.linePhone ?: "")
        LeftRightItem(left = "微信公众号", right = about.value?.wechatName ?: "")
        // The version check is left entirely to AboutVM.
        LeftRightItem(left = "检查更新", right = "", showArrow = true, showDivider = false) { vm.checkVersion() }
    }
}

/**
 * 隐私政策: the personal information protection policy and collection list, as web pages.
 */
@Composable
fun PolicyScreen() {
    val navController = appNavController.current
    Page("隐私政策") {
        LeftRightItem(left = "个人信息保护政策", right = "", showArrow = true) {
            WebSdk.startWeb(navController, H5Path.COMMON_H5_ACCOUNT_POLICY)
        }
        LeftRightItem(left = "个人信息收集清单", right = "", showArrow = true, showDivider = false) {
            WebSdk.startWeb(navController, H5Path.COMMON_H5_ACCOUNT_AGREEMENT)
        }
    }
}

/** The runtime permissions the app may ask for, by what they are for. */
private val permissionNames = linkedMapOf(
    Manifest.permission.CAMERA to "相机",
    Manifest.permission.RECORD_AUDIO to "麦克风",
    Manifest.permission.CALL_PHONE to "拨打电话",
    Manifest.permission.READ_MEDIA_IMAGES to "相册",
    Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
)

/**
 * 系统权限: each permission the app asks for (from its manifest) with whether it is granted; a tap
 * opens the app's page in the system settings. The states are read again on return.
 */
@Composable
fun SysPermissionScreen() {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // A counter bumped on every ON_RESUME. Its value is never used, only the fact that it changes.
    val resumed = remember { mutableIntStateOf(0) }
    // Keyed on the lifecycle owner, so a new owner gets a new observer and the old one is removed
    // on dispose. Adding an observer replays events up to the current state, so the count also
    // rises once when the screen first resumes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) resumed.intValue++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Computed once per composition of this screen. requestedPermissions may be null, hence
    // orEmpty.
    val requested = remember {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty().toSet()
    }
    Page("系统权限") {
        // Reading the counter subscribes this content to it. Returning from settings therefore
        // recomposes the list and re-checks every grant.
        resumed.intValue
        // Only permissions that are both named in permissionNames and declared in the manifest are
        // shown, in the order of permissionNames.
        permissionNames.filterKeys { it in requested }.forEach { (permission, name) ->
            val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            LeftRightItem(left = name, right = if (granted) "已开启" else "去设置", showArrow = true) {
                // Every row opens the same app-details settings page. FLAG_ACTIVITY_NEW_TASK
                // allows starting it from a context that is not an Activity.
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
