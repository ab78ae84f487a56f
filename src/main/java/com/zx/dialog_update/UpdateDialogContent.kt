package com.zx.dialog_update

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.base.widget.GradientButton

/**
 * The card of the update dialog: version and notes, then either the download progress or the
 * buttons. A forced update has no "以后再说".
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
    // The progress goes to ProgressBar as a State that always holds the latest downloadState
    // passed in.
    val progress = rememberUpdatedState(downloadState)
    Box(modifier = modifier.fillMaxWidth().padding(horizontal = 40.dp), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "发现新版本", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF3C3C3C))
            Spacer(modifier = Modifier.height(4.dp))
            // A null version shows as a bare "V".
            Text(text = "V${info.version ?: ""}", fontSize = 14.sp, color = color)
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = info.content, fontSize = 14.sp, color = Color(0xFF666666), modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(20.dp))
            // While downloading, the bar and percentage replace both buttons, so neither can be
            // pressed again until isDownload turns false.
            if (isDownload.value) {
                ProgressBar(Modifier.fillMaxWidth().height(8.dp), progress, color, 4.dp, Color(0xFFEEEEEE))
                Spacer(modifier = Modifier.height(8.dp))
                // downloadState is a fraction from 0 to 1. toInt truncates, so 0.375 shows as
                // "正在下载 37%".
                Text(text = "正在下载 ${(downloadState * 100).toInt()}%", fontSize = 12.sp, color = Color(0xFF999999))
            } else {
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    // A forced update leaves out the later button, so this card offers no way to
                    // close the dialog.
                    if (!info.isForced()) {
                        GradientButton(
                            modifier = Modifier.weight(1f),
                            text = "以后再说",
                            colors = listOf(Color(0xFFCCCCCC), Color(0xFFBBBBBB)),
                            height = 40.dp,
                            fontSize = 15.sp
                        ) {
                            // The helper is cancelled before the dialog is hidden.
                            helper.cancel(context)
                            show.value = false
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                    }
                    GradientButton(
                        modifier = Modifier.weight(1f),
                        text = "立即更新",
                        colors = listOf(color, color),
                        height = 40.dp,
                        fontSize = 15.sp
                    ) {
                        // Starting the update does not touch show, so the dialog stays open and
                        // switches to the progress view once isDownload becomes true.
                        helper.start(context)
                    }
                }
            }
        }
    }
}
