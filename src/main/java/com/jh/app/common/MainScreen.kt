/*
 * Shows the page of the selected tab above a bottom bar of three tabs. The tab index comes from
 * the route argument of the current back stack entry, is clamped to the tab range, and is kept in
 * saveable state keyed by that route, so a tap changes it until a new route arrives. Tab titles
 * come from the brand data when it has a non-empty name for the tab's type.
 */
package com.jh.app.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsara.agent.acquisition.AcquisitionScreen
import com.welsara.agent.home.HomeMainIndex
import com.welsara.agent.my.MyScreen
import com.zx.common.theme.pingFangFamily
import com.zx.common.vm.brandDataLocal

/** The tabs in order: brand tab type, default title, art unselected/selected. */
private val mainTabs = listOf(
    MainTab("home", "首页", R.mipmap.main_tab1_n, R.mipmap.main_tab1_s),
    MainTab("acquisition", "展业", R.mipmap.main_tab2_n, R.mipmap.main_tab2_s),
    MainTab("my", "我的", R.mipmap.main_tab3_n, R.mipmap.main_tab3_s),
)

/**
 * type is matched against the brand tab types; normal and selected are drawable ids swapped by
 * selection.
 */
private class MainTab(val type: String, val title: String, val normal: Int, val selected: Int)

/**
 * The tab host of Main/{route}: {route} is the index of the tab to show ("0" home, "1"
 * acquisition, "2" my).
 */
@Composable
fun MainScreen(navController: NavHostController) {
    // Inside the NavHost the lifecycle owner is this destination's back stack entry.
    val route = (LocalLifecycleOwner.current as? NavBackStackEntry)?.arguments?.getString("route")
    // Kept while a page is open on top of Main; a new route (login, jumpToHome) selects its tab.
    var index by rememberSaveable(route, key = "tab/$route") { mutableIntStateOf(route?.toIntOrNull()?.coerceIn(mainTabs.indices) ?: 0) }
    // May be null; the lookup below then falls back to the default titles.
    val brandTabs = brandDataLocal.current.getTab()
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // index is already clamped to 0..2, so else only means 2: route "5" gives 2 and
            // MyScreen, route "abc" gives 0 and the home page.
            when (index) {
                0 -> HomeMainIndex()
                1 -> AcquisitionScreen()
                else -> MyScreen { navController.logout() }
            }
        }
        // background comes before navigationBarsPadding, so the white also fills the system bar
        // inset, and the 56dp height is the bar above that inset.
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.White).navigationBarsPadding().height(56.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            mainTabs.forEachIndexed { i, tab ->
                val isSelected = i == index
                // A brand entry of the same type with an empty or null tabBarName uses tab.title,
                // as does a missing entry.
                val title = brandTabs?.find { it.type == tab.type }?.tabBarName?.takeIf { it.isNotEmpty() } ?: tab.title
                // Equal weights split the bar in thirds; a null indication drops the ripple, and
                // Role.Tab marks each item as a tab for accessibility.
                Column(
                    modifier = Modifier.weight(1f).selectable(isSelected, remember { MutableInteractionSource() }, null, role = Role.Tab) { index = i },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(if (isSelected) tab.selected else tab.normal),
                        contentDescription = title,
                        modifier = Modifier.size(24.dp)
                    )
                    // Unselected titles use a fixed grey, not a theme color.
                    Text(
                        text = title,
                        color = if (isSelected) MaterialTheme.colorScheme.primary else Color(0xFF9292A0),
                        fontSize = 11.sp,
                        fontFamily = pingFangFamily,
                    )
                }
            }
        }
    }
}
