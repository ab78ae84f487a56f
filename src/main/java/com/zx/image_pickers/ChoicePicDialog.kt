/*
 * Shows Compose dialogs that ask for Android runtime permissions before picking an image, taking a
 * photo or saving a picture. In TakePicturePermissionDialog, a caller-set show flag starts a
 * LaunchedEffect. That effect either requests permissions directly, opens the ChoicePicDialog
 * bottom sheet, or shows a TipDialog that explains the request first. The chosen action is stored
 * in permissionType so that one shared RequestMultiplePermissions callback can later launch the
 * gallery picker, the system camera or MyCameraX. Returned URIs become file paths through UriUtils
 * and go to imagePath, or null on failure. SavePicturePermissionDialog uses the same one-shot show
 * flag and calls onConfirm once storage access is granted.
 */
package com.zx.image_pickers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.blankj.utilcode.util.UriUtils
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.zx.base.dialog.TipDialog
import com.zx.base.ktx.clickableNotBg
import com.zx.base.utils.FileUtils
import com.zx.base.utils.ToastUtils
import com.zx.base.widget.DialogTitle
import com.zx.image_pickers.camerax.MyCameraX
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Bottom sheet with a camera option and an album option. Both options set jump before closing,
 * which keeps the visibility effect from reporting a dismissal. After a 50 ms pause they call
 * camera or pic. Any other way of closing leaves jump false, so dismiss is called once the sheet
 * is hidden.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChoicePicDialog(state: MutableState<Boolean>, dismiss: () -> Unit = {},pic:()->Unit,camera:()->Unit) {
    val scope = rememberCoroutineScope()
    // Starts as true so that the first run of the effect, while the sheet is still hidden, does
    // not call dismiss.
    val jump = remember { mutableStateOf(true) }
    // Never reassigned, so the sheet state always allows the partially expanded stop.
    val skipPartiallyExpanded by rememberSaveable { mutableStateOf(false) }
    val bottomState = rememberModalBottomSheetState(
        skipPartiallyExpanded = skipPartiallyExpanded
    )
    // Read here so that the LaunchedEffect below restarts each time the sheet becomes visible or
    // hidden.
    val isVisible = bottomState.isVisible
    // Keyed on visibility. Showing the sheet clears jump, and hiding it without a pending jump
    // reports dismissal to the caller. jump starts set, so the first composition, with the sheet
    // not yet shown, reports nothing.
    LaunchedEffect(isVisible) {
        if (bottomState.isVisible) {
            jump.value = false
        }
        if (!bottomState.isVisible && !jump.value) {
            dismiss()
        }
    }
    // The sheet is only in composition while state is true. A swipe or an outside tap reaches
    // onDismissRequest, which only clears state.
    if(state.value){
        ModalBottomSheet(
            onDismissRequest = {
                state.value = false
            }, sheetState = bottomState,
            containerColor = Color.White,
            shape = RoundedCornerShape(0.dp),
            dragHandle = {}
        ) {
            Column(
                modifier = Modifier
                    .navigationBarsPadding()
            ) {
                Box(
                    modifier = Modifier.padding(vertical = 6.dp)
                ) {
                    // The close button clears state without touching jump, so it is handled like a
                    // swipe-away and leads to dismiss.
                    DialogTitle(title = "选择", clickClose = { scope.launch { state.value = false } })
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clickableNotBg{
                            // Set before state changes, so the effect that runs when the sheet
                            // hides sees a pending jump and skips dismiss.
                            jump.value = true
                            scope.launch {
                                state.value = false
                                // The 50 ms pause means the callback runs only after the state
                                // change has had a chance to recompose the sheet away.
                                delay(50L)
                                camera.invoke()
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "拍照",
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 16.sp
                    )
                }
                HorizontalDivider(thickness = 1.0.dp, color = MaterialTheme.colorScheme.outlineVariant)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clickableNotBg{
                            // Same pattern as the camera option, ending in pic instead of camera.
                            jump.value = true

                            scope.launch {
                                state.value = false
                                delay(50L)
                                pic.invoke()
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "从相册获取",
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 16.sp
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }

}
/**
 * Only this camera-only list is actually requested for photo capture. The combined arrays below
 * are used only to check what is already granted.
 */
val CameraPermissionOnly = listOf(
    Manifest.permission.CAMERA
)

/**
 * Storage pair used below API 33.
 */
val ExternalPermission = listOf(
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
)
/**
 * Used on API 33 (TIRAMISU) and above in place of the storage pair.
 */
val MediaImagesPermission = listOf(
    Manifest.permission.READ_MEDIA_IMAGES
)

/**
 * Only used to build permissionCamera below API 33. It is checked but never launched.
 */
val CameraPermission = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.CAMERA
)
/**
 * The API 33+ counterpart of CameraPermission, also only used to check.
 */
val CameraMediaImagesPermission = arrayOf(
    Manifest.permission.READ_MEDIA_IMAGES,
    Manifest.permission.CAMERA
)
/**
 * Declared as var, so any code in the module can replace this array before
 * SavePicturePermissionDialog reads it.
 */
var savePicPermission = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
)
var savePicMediaPermission = arrayOf(
    Manifest.permission.READ_MEDIA_IMAGES,
)
/**
 * show is a one-shot trigger that is reset to false once handled. isSingleCamera true skips the
 * sheet and goes straight to the camera flow. isCustom chooses MyCameraX (type 5) over the system
 * camera (type 1). onTakePhoto gets true when the custom camera opens and false when it closes.
 */
@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun TakePicturePermissionDialog(
    show: MutableState<Boolean>,
    isSingleCamera: Boolean = true,
    cameraTitle: String = "",
    isCustom: Boolean = false,
    contentText: String = "",
    onDismiss: () -> Unit = {},
    onTakePhoto: (Boolean) -> Unit = {},
    imagePath: (String?) -> Unit,

    ) {
    val context = LocalContext.current
    // Holds the output URI for the system camera. TakePicture only returns a boolean, so the path
    // is later rebuilt from this value.
    val uri = remember { mutableStateOf<Uri?>(null) }
    val showChoiceSheet = remember { mutableStateOf(false) }
    val permissionType = remember { mutableStateOf(0) } // 0 相册 1 拍照 5 自定义相机
    // Shows the TipDialog whenever a permission is missing.
    val nextShow = remember { mutableStateOf(false) }
    // Saveable, so the custom camera stays open across configuration changes.
    val takePhoto = rememberSaveable { mutableStateOf(false) }
    val tipTitle = remember { mutableStateOf("获取相机和文件读写权限") }
    val tipContent = remember { mutableStateOf(contentText) }
    // A null URI or an empty converted path both report null. For example, a URI that UriUtils
    // cannot map to a file gives an empty path, and imagePath then receives null.
    val pictureLauncher = rememberLauncherForActivityResult(MyActivityResultContracts.GetImagePic()) {
        if (it != null) {
            val path = UriUtils.uri2File(it).path
            if(!TextUtils.isEmpty(path)){
                imagePath.invoke(path)
            }else{
                imagePath.invoke(null)
            }
        }else{
            imagePath.invoke(null)
        }
    }
    // Fallback picker, launched only when launching pictureLauncher throws. It handles results the
    // same way.
    val fileImageLauncher = rememberLauncherForActivityResult(MyActivityResultContracts.GetFileImagePic()) {
        if (it != null) {
            val path = UriUtils.uri2File(it).path
            if(!TextUtils.isEmpty(path)){
                imagePath.invoke(path)
            }else{
                imagePath.invoke(null)
            }
        }else{
            imagePath.invoke(null)
        }
    }
    // On success the path comes from the URI created before launch, not from the result. A cancel
    // or failure reports null.
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) {
        if (it) {
            if (uri.value != null) {
                val path = UriUtils.uri2File(uri.value!!).path
                if(!TextUtils.isEmpty(path)){
                    imagePath.invoke(path)
                }else{
                    imagePath.invoke(null)
                }
            }
        }else{
            imagePath.invoke(null)
        }
    }

    // Shared by every flow. A single denied entry dismisses and shows a toast. Permissions that
    // are already granted come back true without a prompt, so launching this is also how
    // already-permitted flows carry on to the action chosen by permissionType.
    val multiplePermissionsLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            if (it.containsValue(false)) {
                onDismiss.invoke()
                ToastUtils.normal("申请权限失败，请手动打开")
            } else {
                // Album path: the ACTION_GET_CONTENT style picker is tried first, and fileImageLauncher
                // is used if launching it throws.
                if (permissionType.value == 0) { //读取相册 选择图片

                    try {
                        pictureLauncher.launch("image/*")
                    } catch (e: Exception) {
                        fileImageLauncher.launch("image/*")
                    }
                } else if (permissionType.value == 1) { //拍照
                    // A fresh target URI is created for each capture. If createImageUri returns
                    // null, the camera is not launched and imagePath is not called.
                    uri.value = FileUtils.createImageUri(context)
                    uri.value?.let { uri ->
                        cameraLauncher.launch(uri)
                    }
                } else if (permissionType.value == 5) { //自定义相机
                    // Setting takePhoto causes MyCameraX to be composed at the end of this
                    // function.
                    onTakePhoto.invoke(true)
                    takePhoto.value = true
                }
            }
        }

    // In single-camera mode this check decides whether to skip the tip. It covers camera plus
    // media permission on API 33+, or camera plus the storage pair below that, even though the
    // later request asks for camera only.
    val permissionCamera = rememberMultiplePermissionsState(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) CameraMediaImagesPermission.toList() else CameraPermission.toList()
    )
    val permissionExternal = rememberMultiplePermissionsState(
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) MediaImagesPermission else ExternalPermission).toList()
    )
    // Only this camera-only state is checked by the sheet's camera option.
    val permissionCameraOnly = rememberMultiplePermissionsState(
        CameraPermissionOnly.toList()
    )
    // Keyed on show.value. Resetting show at the end consumes the trigger, so the caller must set
    // it to true again to reopen. Example: isSingleCamera true with permissions granted and
    // isCustom false sets type 1, and the launcher result then opens the system camera.
    LaunchedEffect(show.value) {
        if (show.value) {
            if(isSingleCamera){
                if (permissionCamera.allPermissionsGranted) {
                    permissionType.value = if(isCustom) 5 else 1
                    multiplePermissionsLauncher.launch(CameraPermissionOnly.toTypedArray())
                } else {
                    tipTitle.value = "获取相机和文件读写权限"
                    // The caller's contentText is used as a prefix to the fixed explanation.
                    tipContent.value = contentText + "，拍照上传资料图片功能需要获取相机和文件读写权限"
                    nextShow.value = true
                }
            }else{
                showChoiceSheet.value = true
            }
            show.value = false
        }
    }
    // Cancel dismisses. Confirm requests permissions for the action stored in permissionType,
    // which the sheet option or the effect set before showing this dialog.
    TipDialog(content = tipContent.value,  show = nextShow, title = tipTitle.value, leftTxt = "拒绝", rightTxt = "同意",
        cancel = {
            onDismiss.invoke()
        }) {
        if (permissionType.value == 0) {
            // On API 30–32 the album path checks all-files access instead of a runtime prompt.
            // Without that access it dismisses and opens the system settings screen. API 33+ asks
            // for READ_MEDIA_IMAGES, and older versions ask for the storage pair.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    multiplePermissionsLauncher.launch(MediaImagesPermission.toTypedArray())
                } else {
                    if (Environment.isExternalStorageManager()) {
                        try {
                            pictureLauncher.launch("image/*")
                        } catch (e: Exception) {
                            fileImageLauncher.launch("image/*")
                        }
                    } else {
                        onDismiss.invoke()
                        context.startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                    }
                }
            }else {
                multiplePermissionsLauncher.launch(ExternalPermission.toTypedArray())
            }
        } else if (permissionType.value == 1 || permissionType.value == 5) {
            // Types 1 and 5 both ask for the camera only, and the result callback tells them
            // apart.
            multiplePermissionsLauncher.launch(CameraPermissionOnly.toTypedArray())
        }
    }

    // Wires the sheet options. Each option records permissionType first, because the shared
    // permission callback and the TipDialog confirm both read it.
    ChoicePicDialog(showChoiceSheet, onDismiss, pic = {
        permissionType.value = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (permissionExternal.allPermissionsGranted) {
                    multiplePermissionsLauncher.launch(MediaImagesPermission.toTypedArray())
                } else {
                    tipTitle.value = "获取文件读写权限"
                    tipContent.value = contentText + "，上传资料图片功能需要获取文件读写权限"
                    nextShow.value = true
                }
            } else {
                // API 30–32: with all-files access the picker opens directly. Otherwise onDismiss
                // runs and the tip is shown, and confirming that tip sends the user to the
                // settings screen.
                if (Environment.isExternalStorageManager()) {
                    try {
                        pictureLauncher.launch("image/*")
                    } catch (e: Exception) {
                        fileImageLauncher.launch("image/*")
                    }
                } else {
                    onDismiss.invoke()
                    tipTitle.value = "获取文件读写权限"
                    tipContent.value = contentText + "，上传资料图片功能需要获取文件读写权限"
                    nextShow.value = true
                }
            }
        } else {
            if (permissionExternal.allPermissionsGranted) {
                multiplePermissionsLauncher.launch(ExternalPermission.toTypedArray())
            } else {
                tipTitle.value = "获取文件读写权限"
                tipContent.value = contentText + "，上传资料图片功能需要获取文件读写权限"
                nextShow.value = true
            }
        }
    }, camera = {
        permissionType.value = if (isCustom) 5 else 1
        if (permissionCameraOnly.allPermissionsGranted) {
            multiplePermissionsLauncher.launch(CameraPermissionOnly.toTypedArray())
        } else {
            tipTitle.value = "获取相机权限"
            tipContent.value = contentText + "，拍照上传资料图片功能需要获取相机权限"
            nextShow.value = true
        }
    })

    // Both close and back clear takePhoto and report false through onTakePhoto. A null URI from
    // back leaves imagePath uncalled.
    if (takePhoto.value) {
        MyCameraX(
            type = cameraTitle,
            close = {
                onTakePhoto.invoke(false)
                takePhoto.value = false
            },
            back = {
                onTakePhoto.invoke(false)
                takePhoto.value = false
                if(it != null){
                    val path = UriUtils.uri2File(it).path
                    imagePath.invoke(path)
                }
            }
        )
    }
}

/**
 * Same one-shot show pattern. onConfirm runs only after the permission result contains no denial.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun SavePicturePermissionDialog(
    show: MutableState<Boolean>,
    content: String = "保存图片至手机，需要获取文件读写权限",
    onConfirm: () -> Unit = {},
) {
    val context = LocalContext.current
    val nextShow = remember { mutableStateOf(false) }
    // Uses the media permission on API 33+ and the storage pair below that.
    val pictureState = rememberMultiplePermissionsState(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) savePicMediaPermission.toList() else savePicPermission.toList()
    )
    // 多权限申请
    val multiplePermissionsLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            if (it.containsValue(false)) {
                ToastUtils.normal("申请权限失败，请手动打开")
            } else {
                onConfirm.invoke()
            }
        }
    TipDialog(title = "获取文件读写权限", content = content,  show = nextShow, leftTxt = "拒绝", rightTxt = "同意") {

        // Same version split as the album flow. On API 30–32 the storage pair is requested only
        // once all-files access exists; otherwise the settings screen opens and onConfirm is not
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                multiplePermissionsLauncher.launch(savePicMediaPermission)
            } else {
                if (Environment.isExternalStorageManager()) {
                    multiplePermissionsLauncher.launch(savePicPermission)
                } else {
                    context.startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                }
            }
        }else {
            multiplePermissionsLauncher.launch(savePicPermission)
        }
    }
    // Already-granted permissions go straight through the launcher, which ends in onConfirm.
    // Otherwise the tip is shown first. show is then cleared in either case.
    LaunchedEffect(show.value) {
        if(show.value){
            if (pictureState.allPermissionsGranted) {
                multiplePermissionsLauncher.launch(if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) savePicMediaPermission else savePicPermission)
            } else {
                nextShow.value = true
            }
            show.value = false
        }
    }


}

/**
 * 设置状态栏颜色
 */
@Composable
fun SetStatusBarColor(color: Color = Color.Transparent, isLight: Boolean = true) {
    // Preview rendering runs in edit mode, and the window changes are skipped there.
    val view = LocalView.current
    if (!view.isInEditMode) {
        SideEffect {
            // Assumes the view's context is an Activity. SideEffect reapplies the color and icon
            // contrast after every successful recomposition.
            val window = (view.context as Activity).window
            window.statusBarColor = color.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = isLight
        }
    }
}
