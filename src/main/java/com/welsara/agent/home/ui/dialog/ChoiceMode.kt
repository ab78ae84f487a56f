/*
 * Shows a modal policy-choice dialog while show.value is true, with two selectable cards and a
 * confirm button. Each card lists the labels of the items in model.policyList whose policyModel
 * matches that card's key. A local check flag records which card is selected, starting on the
 * first card. Confirming hides the dialog and calls exactly one of the two callbacks. Closing
 * through the header button or onDismissRequest calls dismiss and hides the dialog without calling
 * either callback.
 */
package com.welsara.agent.home.ui.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

import com.welsara.agent.home.R
import com.welsara.agent.home.bean.PolicyItem
import com.welsara.agent.home.vm.HomeVm
import com.zx.base.ktx.clickableNotBg
import com.zx.base.widget.BaseDialog
import com.zx.base.widget.GradientButton
import com.zx.base.widget.SimpleButton

@Composable
fun ChoiceModeDialog(
    show: MutableState<Boolean>, dismiss: () -> Unit = {},
    model: HomeVm,
    jzx: () -> Unit,
    xxx: () -> Unit
) {
    // Collected before the visibility check, so the flow is observed even while the dialog is
    // hidden. Each new list value recomposes the card texts below. collectAsState() with no
    // initial value requires policyList to be a StateFlow.
    val policyList = model.policyList.collectAsState()
    if (show.value) {
        // Remembered inside the if block, so the selection is dropped when show turns false and
        // the dialog leaves composition. Each reopen therefore starts with the first card
        // selected, not with the previous choice.
        var check by remember { mutableStateOf(true) }
        // onDismissRequest runs dismiss first and then clears show. With dismissOnBackPress and
        // dismissOnClickOutside both false, the back key and outside taps do not close the dialog.
        BaseDialog(
            onDismissRequest = {
                dismiss.invoke()
                show.value = false
            },
            properties = DialogProperties(
                dismissOnBackPress = false, // 防止按返回键关闭
                dismissOnClickOutside = false, // 防止点击外部关闭
                securePolicy = SecureFlagPolicy.Inherit, // 安全策略（可选）
                usePlatformDefaultWidth = false
            )
        ) {
            // usePlatformDefaultWidth is false, so the window width is not capped by the platform.
            // This full-width Box centers the fixed 300dp panel horizontally.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Column(
                    modifier = Modifier
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .width(300.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title and the close button share this 64dp header Box. The title sits
                    // top-center, pushed down 23.5dp, and the close button is aligned to the
                    // top-end corner over the same area.
                    Box(modifier = Modifier.height(64.dp).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
                        Text(
                            modifier = Modifier.padding(top = 23.5.dp),
                            text = "请选择政策",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Box(modifier = Modifier.fillMaxWidth().padding(top = 6.dp, end = 16.dp), contentAlignment = Alignment.TopEnd) {
                            // The close button follows the same order as onDismissRequest, dismiss
                            // and then show = false, so both close paths behave alike.
                            SimpleButton(onClick = {
                                dismiss.invoke()
                                show.value = false
                            }) {
                                Icon(Icons.Filled.Close, contentDescription = null)
                            }
                        }
                    }
                    Column(
                        modifier = Modifier
                            .background(Color.White, RoundedCornerShape(bottomEnd = 8.dp, bottomStart = 8.dp))
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // First card, selected when check is true, which gives it a primary border
                        // and a 5%-alpha primary background. A tap only sets check to true and
                        // never clears it, so the two cards behave like a pair of radio buttons.
                        Box(modifier = Modifier.padding(horizontal = 15.5.dp), contentAlignment = Alignment.TopStart) {
                            Box(modifier = Modifier
                                .border(
                                    1.dp,
                                    if (check) MaterialTheme.colorScheme.primary else Color.Transparent,
                                    RoundedCornerShape(4.dp)
                                )
                                .background(
                                    if (check) MaterialTheme.colorScheme.primary.copy(alpha = 0.05f) else MaterialTheme.colorScheme.background,
                                    RoundedCornerShape(4.dp)
                                )
                                .clickableNotBg { check = true }, contentAlignment = Alignment.TopStart ) {
                                Row(
                                    modifier = Modifier
                                        .padding(horizontal = 8.dp, vertical = 9.5.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Column(modifier = Modifier
                                        .weight(1f).padding(end = 12.dp), ) {
                                        Text(text = "小星星", fontSize = 16.sp, color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Normal, lineHeight = 16.sp)
                                        Spacer(modifier = Modifier.height(4.dp))
                                        // Keeps only items whose policyModel equals "PROFIT"
                                        // exactly and joins their labels with commas. Labels A and
                                        // B become "A,B". With an empty list or no match the text
                                        // is empty, but the card is still shown and can still be
                                        // selected.
                                        Text(text = policyList.value.filter { it.policyModel == "PROFIT" }.joinToString(",") { it.label }, fontSize = 12.sp, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Normal, lineHeight = 12.sp)
                                    }
                                    // The indicator shows check_s when this card is selected and
                                    // check_n otherwise.
                                    Image(painterResource(if(check) R.mipmap.check_s else R.mipmap.check_n), contentDescription = "", modifier = Modifier.size(16.dp))
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        // Second card, the mirror of the first, using !check for its border,
                        // background and indicator. A tap here sets check to false.
                        Box(modifier = Modifier.padding(horizontal = 15.5.dp), contentAlignment = Alignment.TopStart) {
                            Box(modifier = Modifier
                                .border(
                                    1.dp,
                                    if (!check) MaterialTheme.colorScheme.primary else Color.Transparent,
                                    RoundedCornerShape(4.dp)
                                )
                                .background(
                                    if (!check) MaterialTheme.colorScheme.primary.copy(alpha = 0.05f) else MaterialTheme.colorScheme.background,
                                    RoundedCornerShape(4.dp)
                                )
                                .clickableNotBg { check = false }, contentAlignment = Alignment.TopStart ) {
                                Row(
                                    modifier = Modifier
                                        .padding(horizontal = 8.dp, vertical = 9.5.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Column(modifier = Modifier
                                        .weight(1f).padding(end = 12.dp), ) {
                                        Text(text = "聚摘星", fontSize = 16.sp, color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Normal, lineHeight = 16.sp)
                                        Spacer(modifier = Modifier.height(4.dp))
                                        // Same join as the first card, but keeps only items whose
                                        // policyModel equals "COST".
                                        Text(text = policyList.value.filter { it.policyModel == "COST" }.joinToString(",") { it.label }, fontSize = 12.sp, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Normal, lineHeight = 12.sp)
                                    }
                                    // The indicator is the inverse of the first card's, so exactly
                                    // one card shows check_s at any time.
                                    Image(painterResource(if(!check) R.mipmap.check_s else R.mipmap.check_n), contentDescription = "", modifier = Modifier.size(16.dp))
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                        // The confirm button is drawn with a two-color gradient from surfaceBright
                        // to surfaceContainer.
                        GradientButton(
                            modifier = Modifier.padding(start = 15.dp, end = 15.dp, bottom = 23.dp),
                            text = "确认",
                            colors = listOf(MaterialTheme.colorScheme.surfaceBright, MaterialTheme.colorScheme.surfaceContainer)
                        ) {
                            // Hiding comes before the callback, so the callback runs with show
                            // already false. dismiss is not invoked on this path; it runs only
                            // from the close button and onDismissRequest.
                            show.value = false
                            // check true means the first card (小星星) is selected and runs xxx;
                            // false means the second card (聚摘星) and runs jzx. Each callback is
                            // named by its card's initials, so keep this mapping when reordering
                            // cards.
                            if (check) xxx.invoke() else jzx.invoke()
                        }
                    }
                }
            }
        }
    }
}
