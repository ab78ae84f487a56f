/*
 * Shows a modal tip dialog driven by a shared MutableState flag: nothing is drawn while the flag
 * is false, and closing the dialog by outside tap, back press (when allowed) or either button sets
 * it to false. The body stacks a title, one text line per entry of the context array, and either a
 * single confirm button or a cancel/confirm pair. Each button handler clears the flag before
 * calling cancel or back.
 */
package com.welsara.agent.acquisition.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

import com.zx.base.widget.BaseDialog
import com.zx.base.widget.DialogButton
import com.zx.base.widget.DialogTitle
import com.zx.common.theme.pingFangFamily

/**
 * Tip dialog with a title, content lines and one or two buttons
 */
@Composable
fun ATipDialog(
    show: MutableState<Boolean>,
    title: String,
    context: Array<String>,
    leftTxt: String = "取消",
    rightTxt: String = "确定",
    isOneButton: Boolean = false,
    textAlign: TextAlign = TextAlign.Start,
    dismissOnBackPress: Boolean = true,
    rightColor:Color= MaterialTheme.colorScheme.primary,
    padding: Dp = 16.dp,
    cancel: (() -> Unit) = {},
    back: () -> Unit
) {

    // Returning early keeps the dialog out of composition while hidden; callers open it by setting
    // show.value to true.
    if (!show.value) return

    // The dismiss lambda is remembered per state object, so recomposition reuses the same
    // instance.
    BaseDialog(onDismissRequest = remember(show) { { show.value = false } }, properties =
        DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = true,
            securePolicy = SecureFlagPolicy.Inherit,
            usePlatformDefaultWidth = false,
        )
    ) {
        Box(modifier = Modifier.padding(horizontal = 15.5.dp), contentAlignment = Alignment.TopStart) {
            Column(modifier = Modifier.background(Color.White, shape = RoundedCornerShape(8.dp)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                //顶部高度
                Spacer(modifier = Modifier.height(20.dp))
                //标题
                DialogTitle(title)
                Spacer(modifier = Modifier.height(16.dp))
                //内部内容
                context.forEach {
                    // Line height equals font size, so wrapped lines sit tight; each array entry
                    // becomes its own Text rather than one joined string.
                    Text(text = it, modifier = Modifier.padding(horizontal = padding), color = MaterialTheme.colorScheme.tertiary, fontSize = 14.sp, fontFamily = pingFangFamily, textAlign = textAlign, lineHeight = 14.sp)
                    // This gap follows every entry including the last, so the space above the
                    // buttons is 9 + 7 = 16.dp.
                    Spacer(modifier = Modifier.height(9.dp))
                }
                //弹窗底部按钮高度
                Spacer(modifier = Modifier.height(7.dp))
                //弹窗底部按钮
                if (isOneButton) {
                    // One-button mode uses rightTxt and rightColor only, and cancel is never
                    // called.
                    DialogButton(rightTxt, rightColor, remember(show,back) { { show.value = false; back() } })
                } else {
                    // The flag is cleared before the callback runs, so a callback that sets
                    // show.value back to true reopens the dialog.
                    DialogButton(remember(show, cancel) { { show.value = false; cancel() } }, remember(show, back) { { show.value = false; back() } }, leftTxt, rightTxt)
                }
            }
        }
    }
}
