package com.zx.double_recording.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.zx.base.widget.BackIcon
import com.zx.base.widget.GradientButton
import com.zx.base.widget.TitleBar
import com.zx.double_recording.DRRoute
import com.zx.double_recording.utils.toChineseDate
import com.zx.double_recording.vm.PreviewVM

/**
 * 双录预览：代理商、协议签署与刷脸状态、手签图片（签约日期、重新签名），底部按钮开始刷脸认证。
 */
@Composable
fun PreviewScreen(navController: NavHostController) {
    val vm: PreviewVM = viewModel()
    val context = LocalContext.current
    val data by vm.data.collectAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        TitleBar(left = { BackIcon { navController.popBackStack() } }, text = "双录认证")
        // Until data arrives, only the title bar renders. The back button still works while
        // loading.
        val preview = data ?: return@Column
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = "代理商：${preview.agentName}", fontSize = 15.sp, color = MaterialTheme.colorScheme.secondary)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "协议签署：" + if (preview.sign) "已签署" else "未签署", fontSize = 15.sp)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "刷脸认证：" + if (preview.face) "已认证" else "未认证", fontSize = 15.sp)
            Spacer(modifier = Modifier.height(16.dp))
            // The whole box opens the sign page whether or not a signature exists, so tapping an
            // existing signature signs again.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .border(1.dp, Color.LightGray, RoundedCornerShape(8.dp))
                    .clickable { navController.navigate(DRRoute.Sign.route) }
                    .padding(12.dp)
            ) {
                // An empty imageUrl means no signature yet. The date and the re-sign label only
                // appear together with an image.
                if (preview.imageUrl.isNotEmpty()) {
                    AsyncImage(
                        model = preview.imageUrl,
                        contentDescription = "手签",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                    Text(
                        text = "签约日期：" + toChineseDate(preview.signTime),
                        fontSize = 13.sp,
                        modifier = Modifier.align(Alignment.BottomStart)
                    )
                    Box(modifier = Modifier.align(Alignment.TopEnd)) { ResignText() }
                } else {
                    Text(text = "点击此处签名", fontSize = 15.sp, modifier = Modifier.align(Alignment.Center))
                }
            }
            Spacer(modifier = Modifier.height(32.dp))
            // Face authentication is only possible after signing and before it succeeds. Once face
            // is true, the button stays disabled.
            GradientButton(
                modifier = Modifier.fillMaxWidth(),
                text = preview.text,
                enabled = preview.sign && !preview.face
            ) {
                // The callback given to getToken pops this page back to wherever the preview was
                // opened from.
                vm.getToken(context) { navController.popBackStack() }
            }
        }
    }
}
