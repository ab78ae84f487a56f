/*
 * Builds the scrollable home page body as a vertical column whose sections follow the order of the
 * items returned by brandData.getHomeDes(), with each item's homePageKey choosing which section
 * composable is drawn. Both shortcut-area variants read the credit-card and terminal-mall switch
 * flows from the view model as Compose state. When one of them is clicked with a URL, they ask the
 * view model for agent permission before opening that URL in the web container. Keys with no
 * matching branch draw nothing.
 */
package com.welsara.agent.home.ui.screen

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.welsara.agent.home.vm.HomeVm
import com.zx.common.bean.BrandData
import com.zx.lib_web.WebSdk

@Composable
internal fun BoxScope.HomeScreenPullToRefreshContent(
    scrollState: ScrollState,
    brandData: BrandData,
    navController: NavHostController,
    model: HomeVm,
    showMode: MutableState<Boolean>
) {
    // Sections are 12 dp apart and left-aligned, and the column scrolls with the caller's
    // scrollState.
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState),
        Arrangement.spacedBy(12.dp),
        Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(8.dp))

        // When getHomeDes() returns null, only the top spacer is shown.
        brandData.getHomeDes()?.let {
            // 判断是否下发了 "android_expand"，有则过滤掉 "expand"
            val hasAndroidExpand =
                it.any { item -> item.homePageKey == "android_expand" }

            // Example: keys [expand, banner, android_expand] become [banner, android_expand], so
            // only TopBox is shown; without android_expand, expand stays and TopBox2 is used.
            val filteredList = it.filter { item ->
                if (hasAndroidExpand && item.homePageKey == "expand") {
                    return@filter false   // 已下发 "android_expand"，去掉 "expand"
                }
                true
            }

            // Duplicate keys are not removed, so a key sent twice draws its section twice.
            filteredList.forEach { homeItem ->
                when (homeItem.homePageKey) {
                    "android_expand" -> {
                        val creditCardSwitch = model.creditCardSwitch.collectAsState()
                        val terminalMallSwitch = model.terminalMallSwitch.collectAsState()
                        TopBox(
                            adaptCreditCard = creditCardSwitch,
                            adaptTerminalMall = terminalMallSwitch,
                        ) { url ->
                            model.checkAgentPermission {
                                // The web page opens only when the permission check passes true to
                                // the callback; otherwise the click does nothing.
                                if (it) {
                                    WebSdk.startWeb(navController, url)
                                }
                            }
                        }
                    }

                    "banner" -> Banner(model)
                    "expand" -> {
                        val creditCardSwitch = model.creditCardSwitch.collectAsState()
                        val terminalMallSwitch = model.terminalMallSwitch.collectAsState()
                        TopBox2(
                            adaptCreditCard = creditCardSwitch,
                            adaptTerminalMall = terminalMallSwitch,
                        ) { url ->
                            model.checkAgentPermission {
                                if (it) {
                                    WebSdk.startWeb(navController, url)
                                }
                            }
                        }
                    }

                    "statistics" -> StatisticsBox(model)
                    "functional" -> FunItem(model, showMode = showMode)
                }
            }
        }
    }
}
