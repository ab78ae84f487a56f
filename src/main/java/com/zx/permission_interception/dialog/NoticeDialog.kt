package com.zx.permission_interception.dialog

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.zx.base.ktx.clickableNotBg
import com.zx.base.widget.BaseDialog
import com.zx.base.widget.DialogButton
import com.zx.permission_interception.bean.NoticeMessageBean

/**
 * The notice pop-up: an image notice (imgUrl) or a text notice (title, brief or content).
 * Closing or opening it reports onShow(neverShow) so PopUpBox counts it; opening also hands the
 * notice to onClick.
 */
@Composable
fun NoticeDialog(
    show: MutableState<Boolean>,
    info: NoticeMessageBean?,
    onShow: (Boolean) -> Unit,
    onClick: (NoticeMessageBean) -> Unit,
) {
    if (!show.value || info == null) return
    var neverShow by remember(info.id) { mutableStateOf(false) }
    val close = {
        show.value = false
        onShow(neverShow)
    }
    BaseDialog(
        onDismissRequest = close,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Box(modifier = Modifier.padding(horizontal = 37.5.dp)) {
            if (info.imgUrl.isNotEmpty()) {
                AsyncImage(
                    model = info.imgUrl,
                    contentDescription = info.title,
                    contentScale = ContentScale.FillWidth,
                    modifier = Modifier.fillMaxWidth().clickableNotBg {
                        close()
                        onClick(info)
                    }
                )
                Box(Modifier.align(Alignment.TopEnd).padding(8.dp).clickableNotBg(close), content = `lambda-2`)
            } else {
                Column(
                    modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(8.dp)),
                    verticalArrangement = Arrangement.Top
                ) {
                    Spacer(Modifier.height(20.dp))
                    Text(
                        text = info.title ?: "公告",
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.secondary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        text = info.briefContent?.takeIf { it.isNotEmpty() } ?: info.content ?: "",
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 15.sp,
                    )
                    Text(
                        text = if (neverShow) "☑ 今日不再提示" else "☐ 今日不再提示",
                        modifier = Modifier.padding(start = 20.dp, bottom = 12.dp).clickableNotBg { neverShow = !neverShow },
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 13.sp,
                    )
                    DialogButton(cencel = close, sure = {
                        close()
                        onClick(info)
                    }, leftTxt = "关闭", rightTxt = "查看详情")
                }
                Box(Modifier.align(Alignment.TopEnd).padding(12.dp).clickableNotBg(close), content = `lambda-1`)
            }
        }
    }
}
