/*
 * Shows a notice dialog only while show is true and info is present. Every way out goes through
 * one close lambda that hides the dialog and reports the checkbox state to onShow: outside or back
 * dismissal, the close icon, 关闭 and 查看详情. 查看详情 also hands info to onClick after closing.
 */
package com.zx.permission_interception.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.base.widget.BaseDialog
import com.zx.base_dialog.DialogButton
import com.zx.permission_interception.bean.NoticeMessageBean

/**
 * The notice prompt: title, brief content and "不再提示". Closing it, or opening the notice, counts
 * it as shown through onShow(never show again).
 */
@Composable
fun NoticeDialog(
    show: MutableState<Boolean>,
    info: NoticeMessageBean?,
    onShow: (Boolean) -> Unit,
    onClick: (NoticeMessageBean) -> Unit,
) {
    // The early return comes before remember, so while the dialog is hidden the checkbox state
    // leaves composition. Each new showing therefore starts unchecked.
    if (!show.value || info == null) return
    val neverShow = remember { mutableStateOf(false) }
    val close = {
        show.value = false
        onShow(neverShow.value)
    }
    BaseDialog(onDismissRequest = close) {
        Column(modifier = Modifier.background(Color.White, RoundedCornerShape(12.dp))) {
            Box(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // A null title shows as empty text.
                Text(text = info.title ?: "", fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Center))
                Box(modifier = Modifier.align(Alignment.CenterEnd).clickable { close() }, content = closeIcon)
            }
            // A null or empty briefContent falls back to content, and then to empty text. For
            // example, brief "" with content "详情" shows "详情".
            Text(
                text = info.briefContent?.takeIf { it.isNotEmpty() } ?: info.content ?: "",
                fontSize = 14.sp,
                color = Color(0xFF3C3C3C),
                modifier = Modifier.padding(horizontal = 16.dp)
            )
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 4.dp)) {
                Checkbox(checked = neverShow.value, onCheckedChange = { neverShow.value = it })
                Text(text = "不再提示", fontSize = 13.sp, color = Color(0xFF999999))
            }
            // close runs first, so onShow receives the checkbox value before onClick sees info.
            DialogButton(cancel = close, sure = {
                close()
                onClick(info)
            }, leftTxt = "关闭", rightTxt = "查看详情")
        }
    }
}
