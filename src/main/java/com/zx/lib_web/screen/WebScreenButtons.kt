/*
 * Draws the optional top-bar action buttons of the web screen, each shown only while its own
 * visibility state is true. A tap changes shared Compose state (the tip flag or the view model's
 * right-item flag), calls JavaScript in the current WebView, navigates, or opens the share sheet
 * in the given coroutine scope. Every input is a state holder that is read at composition or tap
 * time. So a button appears or disappears and acts on the latest values without this class being
 * rebuilt.
 */
package com.zx.lib_web.screen

import android.webkit.WebView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.widget.SimpleButton
import com.zx.lib_web.R
import com.zx.lib_web.WebSdk
import com.zx.lib_web.vm.WebVM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Needs the experimental opt-in because it holds a Material3 SheetState.
 */
@OptIn(ExperimentalMaterial3Api::class)
class WebScreenButtons(
    private val showTip: MutableState<Boolean>,
    private val myWebView: State<WebView?>,
    private val rightTxt: State<String>,
    private val navController: NavHostController,
    private val rightItem: State<RightItem?>,
    private val model: WebVM,
    private val scope: CoroutineScope,
    private val shareState: SheetState,
    private val showOrgTip: State<Boolean>,
    private val showRight: State<Boolean>,
    private val showRightItem: State<Boolean>,
    private val showShare: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        if (showOrgTip.value) {
            // The tip icon only sets showTip to true; nothing here resets it.
            SimpleButton(onClick = { showTip.value = true }) {
                Icon(
                    painter = painterResource(R.mipmap.tip_icon),
                    contentDescription = ""
                )
            }
        }
        if (showRight.value) {
            // The button text is always sent to the page first; only when it reads 完成 is the
            // screen also popped off the back stack.
            SimpleButton(onClick = {
                myWebView.value.callJs("onActionButtonClick", rightTxt.value)
                if (rightTxt.value == "完成") {
                    navController.popBackStack()
                }
            }) {
                Text(
                    text = rightTxt.value,
                    color = MaterialTheme.colorScheme.tertiary,
                    fontSize = 14.sp,
                    lineHeight = 14.sp
                )
            }
        }
        if (showRightItem.value) {
            // Acts by rightItem type: "new" opens its url as a fresh web screen, "showTipsIcon"
            // notifies the page with no argument, and any other type turns off the view model's
            // right-item flag and loads the url under the web agent host in this WebView.
            SimpleButton(onClick = {
                when (rightItem.value?.type) {
                    "new" -> {
                        // A null url becomes an empty string.
                        WebSdk.startWeb(
                            navController,
                            rightItem.value?.url ?: "",
                            false
                        )
                    }

                    "showTipsIcon" -> {
                        myWebView.value.callJs("onActionButtonClick")
                    }

                    else -> {
                        model.showRightItem.value = false
                        myWebView.value?.loadUrl(BaseUrlHelper.webAgentBaseHost + rightItem.value?.url)
                    }
                }
            }) {
                // Nothing is drawn inside the button while rightItem holds no item.
                rightItem.value?.let {
                    // The question icon replaces the title only for the showTipsIcon type.
                    if (rightItem.value?.type == "showTipsIcon") {
                        Image(
                            painter = painterResource(R.mipmap.question_icon2),
                            contentDescription = "",
                            modifier = Modifier.size(17.dp)
                        )
                    } else {
                        Text(
                            text = it.title,
                            color = MaterialTheme.colorScheme.tertiary,
                            fontSize = 14.sp,
                            lineHeight = 14.sp
                        )
                    }
                }
            }
        }
        if (showShare.value) {
            SimpleButton(
                onClick = {
                    scope.launch {
                        // show() is a suspending call, hence the launch in the given scope.
                        shareState.show()
                    }

                }, modifier = Modifier.size(36.dp)
            ) {
                Icon(
                    modifier = Modifier.size(16.dp),
                    painter = painterResource(R.drawable.ic_share),
                    contentDescription = ""
                )
            }
        }
    }

}
