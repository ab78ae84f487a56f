/*
 * Shows a call-confirmation dialog while the passed state is true, with the number reduced to its
 * digits by getStringNum. Cancel, back press or an outside tap sets the state to false, which
 * removes the dialog on the next composition. Confirm opens the system dialer with a tel: URI when
 * some activity can handle it. Otherwise it copies the digits to the clipboard and shows a toast.
 */
package com.zx.dialog_normal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.zx.base.utils.ToastUtils
import com.zx.base.widget.BaseDialog
import com.zx.base.widget.DialogButton
import com.zx.base.widget.DialogTitle
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 拨打电话弹窗
 */
@Composable
fun CallDialog(serviceNum: String, show: MutableState<Boolean>) {
    // Everything below is composed only while show.value is true, so the caller opens the dialog
    // by setting it to true and every dismiss path closes it by setting it back to false.
    if (show.value) {
        val context = LocalContext.current
        // Only the digits are kept, for example "400-123 4567" becomes "4001234567". If serviceNum
        // has no digits, num is empty and the text reads just "拨打".
        val num = getStringNum(serviceNum)
        BaseDialog(
            onDismissRequest = { show.value = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                securePolicy = SecureFlagPolicy.Inherit,
                usePlatformDefaultWidth = false,
            )
        ) {
            // The 37.5dp side padding keeps the white card clear of the window edges, since
            // usePlatformDefaultWidth is turned off.
            Box(modifier = Modifier.padding(horizontal = 37.5.dp), contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier.background(
                        Color.White,
                        shape = RoundedCornerShape(8.dp)
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(modifier = Modifier.height(20.dp))
                    DialogTitle(title = "拨打电话")
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 28.dp, horizontal = 20.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "拨打${num}",
                            color = MaterialTheme.colorScheme.tertiary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 16.sp,
                        )
                    }
                    // Keyed on the show state object, so the same cancel lambda is reused across
                    // recompositions as long as the caller passes the same state.
                    val onCancel = remember(show) {
                        {
                            show.value = false
                        }
                    }
                    // Not remembered, so it is rebuilt on each recomposition and always captures
                    // the current context and num.
                    val onConfirm = {
                        //调用拨号界面
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$num"))
                        //有能处理拨号的应用时才跳转，防止崩溃
                        if (context.packageManager.resolveActivity(intent, 0) != null) {
                            //如果不是Activity的非界面启动的，必须加 FLAG_ACTIVITY_NEW_TASK
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // The flags are assigned, not OR-ed, so FLAG_ACTIVITY_NEW_TASK is the
                            // only flag set on this intent.
                            context.startActivity(intent)
                        } else {
                            // Reached when resolveActivity finds no handler for ACTION_DIAL.
                            val clipboardManager: ClipboardManager =
                                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // The clip holds the digits-only number, not the original serviceNum
                            // text.
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", num))
                            ToastUtils.normal("已复制号码，请打开拨号键粘贴拨打电话")
                        }
                    }
                    DialogButton(
                        leftTxt = "取消",
                        cancel = onCancel,
                        rightTxt = "呼叫",
                        sure = onConfirm
                    )
                }
            }
        }
    }
}

/**
 * Joins every match of \d in order and returns "" when there is none, for example "+86 (10) 1234"
 * gives "86101234".
 */
fun getStringNum(strNum: String): String {
    val regEx = "\\d"
    var result = ""
    val p: Pattern = Pattern.compile(regEx)
    val m: Matcher = p.matcher(strNum)
    // Each find() resumes after the previous match, so every digit is appended once and in its
    // original order.
    while (m.find()) {
        result += m.group()
    }
    return result
}
