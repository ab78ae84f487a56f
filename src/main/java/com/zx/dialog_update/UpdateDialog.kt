/*
 * Shows an update dialog while the shown flag is true and version info is present. Download
 * progress comes from an UpdateUtils helper kept per download url. The helper's download flag and
 * progress flows are collected as Compose state and passed, with the shown flag, into the dialog
 * content. ProgressBar draws a rounded bar whose filled width follows a float state.
 */
package com.zx.dialog_update

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

import com.zx.base.widget.BaseDialog

@Composable
fun UpdateDialog(
    color: Color = Color(0xFF2196F3),
    modifier: Modifier = Modifier,
    show: MutableState<Boolean>,
    info: NewVersionInfo?,
) {
    // When either check fails nothing is composed, so the remembered helper leaves composition
    // with the dialog.
    if (show.value && info != null) {
        val context = LocalContext.current
        // One UpdateUtils per download url is kept across recompositions, so the progress it
        // reports and its bound download stay with the dialog.
        val helper = remember(info.upUrl) { UpdateUtils(context, info.upUrl) }
        // This stays a State rather than an unwrapped value, so the content reads the current flag
        // itself.
        val isDownload = helper.isDownLoad.collectAsState()

        val downloadState by helper.currentProgress.collectAsState()

        Box {
            // A forced update cannot be dismissed.
            BaseDialog(onDismissRequest = {
                if (!info.isForced()) {
                    // This is the only place here that clears the flag.
                    show.value = false
                }
            }, properties = DialogProperties(
                dismissOnBackPress = !info.isForced(),
                dismissOnClickOutside = !info.isForced(),
                securePolicy = SecureFlagPolicy.Inherit,
                usePlatformDefaultWidth = false
            )) {
                UpdateDialogContent(modifier,helper,context,info,show,color,isDownload,downloadState)
            }
        }


    }
}

/**
 * The shape PopUpBox calls: background colour and shown state under its names.
 */
@Composable
fun UpdateDialog(bgColor: Color, show: MutableState<Boolean>, info: NewVersionInfo?) =
    UpdateDialog(color = bgColor, show = show, info = info)

@Composable
fun ProgressBar(
    modifier: Modifier,
    progress: State<Float>,
    progressColor: Color,
    cornerRadius: Dp,
    backgroundColor: Color
) {
    val shape = RoundedCornerShape(cornerRadius)

    Surface(
        modifier
            .clip(shape)
            .drawWithContent {
                // Drawing the content first lets the fill paint over the surface background.
                drawContent()
                // Progress is a fraction: a 200px wide bar at 0.25 fills 50px from the left, and
                // the clip keeps the fill inside the rounded shape.
                val animatedWidth = size.width * progress.value
                drawRect(
                    color = progressColor,
                    size = size.copy(width = animatedWidth)
                )
            },
        shape = shape,
        color = backgroundColor
    ) {}
}
