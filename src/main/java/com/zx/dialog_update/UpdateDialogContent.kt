package com.zx.dialog_update

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welsara.jzx.R
import com.zx.base_dialog.DialogButton

/**
 * The update prompt: version and what is new, then either the buttons (no "以后再说" on a forced
 * update) or, once the download has started, its progress.
 */
@Composable
fun UpdateDialogContent(
    modifier: Modifier,
    helper: UpdateUtils,
    context: Context,
    info: NewVersionInfo,
    show: MutableState<Boolean>,
    color: Color,
    isDownload: State<Boolean>,
    downloadState: Float,
) {
    Column(modifier = modifier.width(300.dp).background(Color.White, RoundedCornerShape(12.dp))) {
        Image(
            painter = painterResource(R.mipmap.update_top),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(100.dp)
        )
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = "发现新版本 ${info.version ?: ""}", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(text = info.content, fontSize = 14.sp, color = Color(0xFF3C3C3C))
            if (isDownload.value) {
                val progress = remember(downloadState) { derivedStateOf { downloadState } }
                ProgressBar(Modifier.fillMaxWidth().height(8.dp), progress, color, 4.dp, Color(0xFFEEEEEE))
                Text(text = "正在下载 ${(downloadState * 100).toInt()}%", fontSize = 13.sp, color = color)
            }
        }
        if (!isDownload.value) {
            if (info.isForced()) {
                DialogButton(rightTxt = "立即更新", color = color) { helper.start(context) }
            } else {
                DialogButton(cencel = { show.value = false }, sure = { helper.start(context) }, leftTxt = "以后再说", rightTxt = "立即更新")
            }
        }
    }
}
