/*
 * Shows a modal tip dialog with a title, a message and either one confirm button or a
 * cancel/confirm pair, driven by a caller-owned MutableState<Boolean>. The first composable
 * renders only while show.value is true, and every button and dismiss path writes false back to
 * that state, so the caller reopens it by setting it true again. The second overload maps a
 * nullable modifier and left label onto the first, and routes its confirm callback through a
 * submitLoading check.
 */
package com.zx.base.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

import com.zx.base.widget.BaseDialog
import com.zx.base.widget.DialogButton
import com.zx.base.widget.DialogTitle

//==========================可自定义对齐方式的弹窗=====================================
@Composable
fun TipDialog(
    modifier: Modifier = Modifier,
    show: MutableState<Boolean>,
    title: String,
    content: String,
    leftTxt: String = "取消",
    rightTxt: String = "确定",
    isOneButton: Boolean = false,
    textAlign: TextAlign = TextAlign.Start,
    cancelable: Boolean = true,
    rightColor: Color = MaterialTheme.colorScheme.primary,
    horizontalPadding: Dp = 16.5.dp,
    cancel: () -> Unit = {}, back: () -> Unit
) {
    // While show is false nothing is composed, so closing just drops the dialog from composition.
    if (show.value) {
        // Back press and outside taps dismiss only when cancelable is true; with
        // usePlatformDefaultWidth false, the width comes from the horizontalPadding box below.
        val properties = DialogProperties(
            dismissOnBackPress = cancelable,
            dismissOnClickOutside = cancelable,
            securePolicy = SecureFlagPolicy.Inherit,
            usePlatformDefaultWidth = false
        )
        // A dismiss request only clears show, so neither cancel nor back runs on this path.
        BaseDialog(
            onDismissRequest = {
                show.value = false
            },
            properties = properties
        ) {
            // With the default 16.5.dp, the white card spans the dialog width minus 33dp in total.
            Box(modifier = Modifier.padding(horizontal = horizontalPadding)) {
                Column(
                    modifier = Modifier
                        .background(Color.White, RoundedCornerShape(8.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) { //垂直布局
                    Spacer(modifier = Modifier.height(20.dp))
                    DialogTitle(title)
                    // The caller's modifier is applied to this message box, not to the dialog or
                    // the card.
                    Box(
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(vertical = 28.dp, horizontal = 20.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // lineHeight equals fontSize at 17.sp, so wrapped lines get no extra
                        // leading.
                        Text(
                            text = content,
                            color = Color(0xFF45464E),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = textAlign,
                            lineHeight = 17.sp,
                        )
                    }
                    // In the one-button form, leftTxt and cancel are not used.
                    if (isOneButton) {
                        DialogButton(rightTxt, rightColor) {
                            // show is cleared before back runs, so the dialog closes whatever back
                            // does.
                            show.value = false
                            back()
                        }
                    } else {
                        // The first lambda is the left (cancel) action and the second the right
                        // (confirm) one, matching leftTxt and rightTxt.
                        DialogButton({
                            show.value = false
                            cancel()
                        }, {
                            // Clearing show comes first here too, so in the overload the dialog
                            // closes even while submitLoading keeps onSubmit from running.
                            show.value = false
                            back()
                        }, leftTxt, rightTxt)
                    }
                }
            }
        }
    }
}

/**
 * The prompt form used by the popup queue: a null leftTxt or modifier takes the defaults, and
 * while submitLoading is true the confirm button does nothing.
 */
@Composable
fun TipDialog(
    modifier: Modifier?,
    show: MutableState<Boolean>,
    title: String,
    content: String,
    leftTxt: String?,
    rightTxt: String,
    isOneButton: Boolean = false,
    submitLoading: Boolean = false,
    onCancel: () -> Unit = {},
    onSubmit: () -> Unit
) = TipDialog(
    modifier = modifier ?: Modifier, show = show, title = title, content = content,
    leftTxt = leftTxt ?: "取消", rightTxt = rightTxt, isOneButton = isOneButton,
    cancel = onCancel, back = { if (!submitLoading) onSubmit() }
)
