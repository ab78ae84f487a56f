package com.zx.dialog_privacy

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.zx.base.ktx.clickableShape
import com.zx.base.widget.BaseDialog
import com.zx.base.widget.DialogButton

/**首次进入页面的隐私弹窗
 * @show:弹窗显示状态
 * @appName:应用名称
 * @agreementPreview：传入协议类型标记，用于跳转到协议预览页面
 * @btClickBack：点击同意按钮
 *
 */
@Composable
fun PrivacyDialog(
    show: MutableState<Boolean>,
    appName: String,
    agreementPreview: (String) -> Unit,
    btClickBack: () -> Unit,
) {
    val context = LocalContext.current
    // The whole dialog is composed only while show is true, so flipping the state both shows and
    // removes it.
    if (show.value) {
        // Back press and outside taps are turned off, so onDismissRequest is not fired by either;
        // the dialog stays open until the caller sets show to false, typically inside btClickBack,
        // which does not close it by itself.
        BaseDialog(
            onDismissRequest = { show.value = false },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                securePolicy = SecureFlagPolicy.Inherit,
                usePlatformDefaultWidth = false
            ),
        ) {
            // usePlatformDefaultWidth is false, so the window does not impose its own width; this
            // full-width box centres the fixed 300dp column instead.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier.width(300.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.height(4.dp))
                    Box(
                        modifier = Modifier
                            .width(300.dp)
                            .background(Color.White, RoundedCornerShape(4.dp)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Spacer(Modifier.height(16.dp))
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                text = "温馨提示",
                                color = MaterialTheme.colorScheme.secondary,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                            )
                            Spacer(Modifier.height(16.dp))
                            Text(
                                modifier = Modifier.padding(horizontal = 20.dp),
                                text = "\t感谢您使用${appName}服务，$appName" +
                                        "尊重并保护用户隐私，本政策包含了我们收集、储存、保护、使用和共享您的个人信息的条款，请您仔细阅读并充分理解相关条款，其中的重点条款已为您标注，以协助您了解维护自己隐私权的方式。\n\t您点击同意即表示您已阅读并同意我们的隐私政策，我们将尽全力保护您的个人信息及合法权益，感谢您信任并使用$appName。",
                                color = MaterialTheme.colorScheme.tertiary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium,
                            )
                            Spacer(Modifier.height(12.dp))
                            // Each agreement link sits in its own padded box so its 4dp-padded
                            // click area covers only the link text, not the full row.
                            Box(
                                modifier = Modifier.padding(start = 16.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    modifier = Modifier
                                        .padding(4.dp)
                                        .clickableShape(
                                            onClick = {
                                                agreementPreview(PrivacyConstant.TYPE_SERVICE)
                                            },
                                        ),
                                    text = "《用户服务协议》",
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            Box(
                                modifier = Modifier.padding(start = 16.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    modifier = Modifier
                                        .padding(4.dp)
                                        .clickableShape(
                                            onClick = {
                                                agreementPreview(PrivacyConstant.TYPE_POLICY)
                                            },
                                        ),
                                    text = "《隐私协议》",
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            Spacer(Modifier.height(12.dp))
                            // Declining calls finish() on the host activity, so this only works
                            // when LocalContext is a ComponentActivity; any other context (for
                            // example a ContextWrapper) throws ClassCastException here.
                            DialogButton(cancel = { (context as ComponentActivity).finish() },
                                sure = { btClickBack() },
                                leftTxt = "不同意并退出",
                                rightTxt = "同意")
                        }
                    }
                }
            }

        }
    }

}
