/*
 * Shows an image verification code dialog while show is true, with its content scaled to a design
 * width. The ViewModel is built by a factory around the caller's loading flow. Its picUrl flow
 * drives the picture, and an empty url triggers a code request. The input text lives in remembered
 * state that is passed with the model to ImageCodeContent. The second overload only maps key and
 * onConfirm onto type and back.
 */
package com.zx.graph_code_dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.lifecycle.viewmodel.compose.viewModel

import com.zx.base.DESIGN_SCREEN_WIDTH
import com.zx.base.widget.BaseDialog
import com.zx.graph_code_dialog.vm.ImageCodeModelFactory
import com.zx.graph_code_dialog.vm.ImageCodeVM

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * @param type 约定的类型字符串
 * @param isForget 是否用于找回场景
 * @param loading 父层传入的 loading 状态
 * @param back 校验通过后回调
 */
@Composable
fun GraphCodeDialog(
    show: MutableState<Boolean>,
    type: String,
    phone: String,
    isForget: Boolean = false,
    loading: MutableStateFlow<Boolean> = MutableStateFlow(true),
    back: () -> Unit,
) {
    // viewModel returns the existing instance for this owner on later recompositions, so the
    // factory and its loading flow only take effect when the model is first created.
    val model: ImageCodeVM = viewModel(factory = ImageCodeModelFactory(loading))
    if (show.value) {
        // Because remember sits inside the if, hiding the dialog drops this state, so each opening
        // starts with an empty input.
        val codeInput = remember { mutableStateOf("") }
        val url by model.picUrl.collectAsState()
        // This runs during composition, so getCode is called again on every recomposition for as
        // long as url stays empty.
        if (url.isEmpty()) {
            model.getCode(phone,type, isForget)
        }
        // Dismissing by back press or outside tap both hides the dialog and clears the picture.
        BaseDialog(
            onDismissRequest = {
                show.value = false
                model.clearPic()
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                securePolicy = SecureFlagPolicy.Inherit,
                usePlatformDefaultWidth = false,
            )
        ) {
            val displayMetrics = LocalContext.current.resources.displayMetrics
            // fontScale is taken from the real density, so the user's font size setting still
            // applies on top of the new scale.
            val scaleFont = LocalDensity.current.fontScale
            val width = displayMetrics.widthPixels
            // The density becomes widthPixels / DESIGN_SCREEN_WIDTH, so DESIGN_SCREEN_WIDTH dp
            // span the whole screen width. For example, 1080 px against a width of 360 gives 3 px
            // per dp.
            val scaleRatio = width / DESIGN_SCREEN_WIDTH.toFloat()
            // Only the dialog's content sees the overridden density; the rest of the screen keeps
            // the device density.
            CompositionLocalProvider(LocalDensity provides Density(scaleRatio, scaleFont)) {
                // url comes from the collected state, so the content recomposes when the picture
                // changes.
                ImageCodeContent(
                    show = show,
                    codeInput = codeInput,
                    model = model,
                    phone = phone,
                    type = type,
                    isForget = isForget,
                    url = url,
                    back = back
                )
            }
        }
    }
}

/** The login screen's call shape: [key] is the code type, [onConfirm] runs once the code is sent. */
@Composable
fun GraphCodeDialog(show: MutableState<Boolean>, key: String, phone: String, isForget: Boolean = false, onConfirm: () -> Unit) =
    GraphCodeDialog(show = show, type = key, phone = phone, isForget = isForget, back = onConfirm)
