/*
 * Builds the home tab: a fixed header with the notice bell, then a pull-to-refresh area whose
 * content comes from HomeScreenPullToRefreshContent, with a floating AI button when HomeVm
 * supplies a URL. HomeVm is the shared source. initData loads the page on first composition, on
 * each pull and on each HOME_KEY bus message, and getNoticeNum runs on every resume to drive the
 * unread dot. The showMode flag is owned here and handed to the content, which sets it.
 * ChoiceModeDialog reads it and, on a choice, opens the cashback page with the chosen policy
 * appended to its URL.
 */
package com.welsara.agent.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welsara.agent.home.ui.dialog.ChoiceModeDialog
import com.welsara.agent.home.ui.screen.HomeScreenDisposable
import com.welsara.agent.home.ui.screen.HomeScreenObserver
import com.welsara.agent.home.ui.screen.HomeScreenPullToRefreshContent
import com.welsara.agent.home.ui.screen.hideRefreshAfterDelay
import com.welsara.agent.home.ui.screen.aiIcon
import com.welsara.agent.home.vm.HOME_KEY
import com.welsara.agent.home.vm.HomeVm
import com.zx.base.ktx.clickableNotBg
import com.zx.base.utils.LiveDataBus
import com.zx.common.appNavController
import com.zx.common.repository.H5Path
import com.zx.common.vm.brandDataLocal
import com.zx.lib_web.WebSdk
import kotlinx.coroutines.launch

/**
 * 首页: the brand's home sections in a pull-to-refresh box, the notice entry, the AI entry and the
 * policy choice of the cashback item.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeMainIndex() {
    val model: HomeVm = viewModel()
    val navController = appNavController.current
    val brandData = brandDataLocal.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    val state = rememberPullToRefreshState()
    val isRefreshing = remember { mutableStateOf(false) }
    val showMode = remember { mutableStateOf(false) }
    val hasNews = model.hasNews.collectAsState()
    val aiUrl = model.aiUrl.collectAsState()
    val iconList = model.iconList.collectAsState()

    // Keyed on Unit, so the first load runs once each time this screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        model.initData()
    }
    // Coming back to the front refreshes the unread notices; a HOME_KEY message reloads the page.
    DisposableEffect(lifecycleOwner) {
        // A lifecycle observer added while the owner is already resumed still receives ON_RESUME,
        // so the notice count is fetched at start as well as on each return.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                model.getNoticeNum()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The bus observer is bound to lifecycleOwner, so LiveData drops it when that owner is
        // destroyed; null messages do not trigger a reload.
        LiveDataBus.getInstance().with(HOME_KEY, String::class.java)
            .observe(lifecycleOwner, HomeScreenObserver<String?> { if (it != null) model.initData() })
        // DisposableEffect must end with an onDispose result, which HomeScreenDisposable supplies
        // from the owner and the resume observer.
        HomeScreenDisposable(lifecycleOwner, observer)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(text = "首页", fontSize = 18.sp, color = MaterialTheme.colorScheme.secondary)
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .clickableNotBg { WebSdk.startWeb(navController, H5Path.AGENT_NOTICE) },
                contentAlignment = Alignment.TopEnd
            ) {
                Image(
                    painter = painterResource(R.mipmap.notice_icon),
                    contentDescription = "系统通知",
                    modifier = Modifier.size(24.dp)
                )
                // The red dot shows only for a positive unread count; zero hides it.
                if (hasNews.value > 0) {
                    Image(
                        painter = painterResource(R.mipmap.poit),
                        contentDescription = "未读通知",
                        modifier = Modifier
                            .size(8.dp)
                            .background(Color.Red, CircleShape)
                    )
                }
            }
        }
        // onRefresh sets the flag itself and does not wait for initData. The flag is cleared only
        // through hideRefreshAfterDelay, which gets both the pull state and the flag.
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = {
                isRefreshing.value = true
                model.initData()
                scope.launch { hideRefreshAfterDelay(state, isRefreshing) }
            },
            modifier = Modifier.fillMaxSize(),
            state = state
        ) {
            HomeScreenPullToRefreshContent(scrollState, brandData, navController, model, showMode)
            // The AI button is drawn over the content at the bottom end only while aiUrl holds a
            // non-null URL, and it opens that URL directly.
            aiUrl.value?.let { url ->
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 12.dp, bottom = 40.dp)
                        .clickableNotBg { WebSdk.startWeb(navController, url) },
                    contentAlignment = Alignment.Center
                ) {
                    aiIcon()
                }
            }
        }
    }

    // The cashback item's policy choice: 小星星 (PROFIT) or 聚摘星 (COST).
    val openCashback = { policyModel: String ->
        iconList.value.find { it.functionType == "FXGL" }?.let {
            // Uses the first icon whose functionType is FXGL; without one, nothing opens. The
            // policy is appended with ? or & as the URL needs, for example page becomes
            // page?policyModel=COST and page?t=1 becomes page?t=1&policyModel=COST.
            val url = it.functionUrl
            WebSdk.startWeb(navController, url + (if (url.contains("?")) "&" else "?") + "policyModel=" + policyModel)
        }
    }
    // jzx opens the page with COST and xxx with PROFIT; the dialog is driven by the same showMode
    // flag that FunItem sets.
    ChoiceModeDialog(
        show = showMode,
        model = model,
        jzx = { openCashback("COST") },
        xxx = { openCashback("PROFIT") }
    )
}
