/*
 * Builds the 我的 tab from MyVM's state flows and the brand data in brandDataLocal. The user and
 * balance are fetched when the screen enters composition. The level tabs, center-item visibility
 * flags and service number come from other flows on the same model. Most cards and items open H5
 * pages through WebSdk.startWeb, while the about, policy and permission items navigate to MyRoute
 * destinations. Logout first asks for confirmation in a TipDialog driven by a local flag, then
 * runs LoginResetPsdUtils.logout before the caller's logout callback.
 */
package com.welsara.agent.my

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welsara.agent.login.LoginResetPsdUtils
import com.welsara.agent.my.vm.MyVM
import com.zx.base.dialog.TipDialog
import com.zx.base.ktx.clickableNotBg
import com.zx.common.appNavController
import com.zx.common.repository.H5Path
import com.zx.common.vm.brandDataLocal
import com.zx.lib_web.WebSdk

/** The art and page of a center item, by its name. */
private val centerPages = mapOf(
    "发票管理" to (R.mipmap.invoice_icon to H5Path.AGENT_INVOICE),
    "拓展人信息" to (R.mipmap.tzr_icon to H5Path.AGENT_H5_EXTEND_PEOPLE_MANAGER),
    "我的授权书" to (R.mipmap.sqs_icon to H5Path.AGENT_POWER_ATTORNEY),
    "模板配置" to (R.mipmap.template_icon to H5Path.AGENT_SETTING),
)

/**
 * 我的: the agent, balance and level cards, the brand's center items, then about, policy, system
 * permission and logout.
 */
@Composable
fun MyScreen(logout: () -> Unit) {
    // Every value below is collected from MyVM, so any emission recomposes the whole column.
    val model: MyVM = viewModel()
    val navController = appNavController.current
    val brandData = brandDataLocal.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val user = model.user.collectAsState()
    val balance = model.balance.collectAsState()
    val tab = model.tab.collectAsState()
    val tabIndex = model.tabIndex.collectAsState()
    val show = model.show.collectAsState()
    val showExpander = model.showExpander.collectAsState()
    val authLetterInfo = model.authLetterInfo.collectAsState()
    val serviceNum = model.serviceNum.collectAsState()
    // Local only: true while the logout confirmation is shown.
    val showLogout = remember { mutableStateOf(false) }

    // Keyed on Unit, so the fetch runs once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        model.getUserInfo()
        model.getBalance()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 会员卡
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp)
                .clickableNotBg { WebSdk.startWeb(navController, H5Path.AGENT_H5_PERSON_INFO_URL) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.mipmap.default_head),
                contentDescription = "头像",
                modifier = Modifier.size(56.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(
                    text = user.value?.agentName ?: "",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.secondary
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "编号：${user.value?.agentNo ?: ""}",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.tertiary
                )
            }
        }
        // 钱包卡
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            Image(
                painter = painterResource(R.mipmap.balace_bg2),
                contentDescription = "",
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            Row(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // The balance texts are shown exactly as the model provides them; no formatting is
                // done here.
                Column(modifier = Modifier.weight(1f).clickableNotBg { WebSdk.startWeb(navController, H5Path.AGENT_BALANCE) }) {
                    Text(text = "账户余额(元)", fontSize = 12.sp, color = Color.White)
                    Text(text = balance.value.totalBalance, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color.White)
                }
                Column(modifier = Modifier.weight(1f).clickableNotBg { WebSdk.startWeb(navController, H5Path.AGENT_POINTS) }) {
                    Text(text = "积分", fontSize = 12.sp, color = Color.White)
                    Text(text = balance.value.integralBalance, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color.White)
                }
                Image(
                    painter = painterResource(R.mipmap.agent_ic_withdraw_deposit),
                    contentDescription = "去提现",
                    modifier = Modifier.size(28.dp).clickableNotBg { WebSdk.startWeb(navController, H5Path.AGENT_WITHDRAW) }
                )
            }
        }
        // 等级卡
        if (tab.value.isNotEmpty()) {
            // The stored index is clamped to the tab range, e.g. tabIndex 5 with three tabs shows
            // the tab at index 2. The surrounding isNotEmpty check matters because coerceIn throws
            // on an empty range.
            val index = tabIndex.value.coerceIn(tab.value.indices)
            val level = tab.value[index]
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    // Each tab gets an equal share of the width. The selected one takes its own
                    // tabColor with white text; the rest use a fixed grey.
                    tab.value.forEachIndexed { i, item ->
                        Text(
                            text = item.name,
                            modifier = Modifier
                                .weight(1f)
                                .background(
                                    if (i == index) item.tabColor else Color(0xFFF2F2F2),
                                    RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                                )
                                .clickableNotBg { model.setIndex(i) }
                                .padding(vertical = 8.dp),
                            color = if (i == index) Color.White else Color(0xFF666666),
                            fontSize = 14.sp,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center
                        )
                    }
                }
                // The card shows the selected level's background, name, expiry and button colour.
                // A tap on the card opens the level page, while the 等级说明 button opens the
                // explanation page.
                Box(
                    modifier = Modifier.fillMaxWidth().clickableNotBg { WebSdk.startWeb(navController, H5Path.AGENT_LEVEL) },
                    contentAlignment = Alignment.CenterStart
                ) {
                    Image(
                        painter = painterResource(level.bg),
                        contentDescription = "",
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.FillBounds
                    )
                    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = level.levelName, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.White)
                            Text(text = "有效期至：${level.time}", fontSize = 12.sp, color = Color.White)
                        }
                        Text(
                            text = "等级说明",
                            modifier = Modifier
                                .background(level.btnColor, RoundedCornerShape(12.dp))
                                .clickableNotBg { WebSdk.startWeb(navController, H5Path.AGENT_INTERPRET) }
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                            fontSize = 12.sp,
                            color = Color.White
                        )
                    }
                }
            }
        }
        // 常用功能
        val common = brandData.getMyItemFilter(
            "COMMON",
            showInvoice = show.value,
            showExpander = showExpander.value,
            showFlag = authLetterInfo.value?.showFlag == true
        ).orEmpty()
        // common holds the brand's COMMON items filtered by the invoice, expander and
        // authorization-letter flags. A null result is treated as empty, which leaves this card
        // empty.
        MenuCard {
            common.forEach { item ->
                val page = centerPages[item.centerName]
                // A name missing from centerPages still shows, with the settings icon and an empty
                // page path.
                MenuItem(page?.first ?: R.mipmap.setting_icon, item.centerName) {
                    // For 我的授权书, a non-empty authLetterUrl from the model wins over the fixed
                    // path. For every other item, and when that URL is null or empty, the path
                    // from centerPages is used.
                    val url = if (item.centerName == "我的授权书") authLetterInfo.value?.authLetterUrl else null
                    WebSdk.startWeb(navController, if (url.isNullOrEmpty()) page?.second ?: "" else url)
                }
            }
        }
        // 其他
        MenuCard {
            // Of the brand's OTHER items, only 关于我们 is shown. The fixed items below appear for
            // every brand.
            brandData.getMyItem("OTHER").orEmpty().forEach { item ->
                if (item.centerName == "关于我们") {
                    MenuItem(R.mipmap.about_icon, item.centerName) { navController.navigate(MyRoute.About.route) }
                }
            }
            // The service number from the model appears as the row's right-hand text.
            MenuItem(R.mipmap.service_icon, "联系客服", serviceNum.value) {}
            MenuItem(R.mipmap.faceback_icon, "隐私政策") { navController.navigate(MyRoute.Policy.route) }
            MenuItem(R.mipmap.setting_icon, "系统权限") { navController.navigate(MyRoute.SysPermission.route) }
            MenuItem(R.mipmap.clearing_icon, "退出登录") { showLogout.value = true }
        }
        Spacer(modifier = Modifier.height(12.dp))
    }

    // Confirming calls LoginResetPsdUtils.logout with this screen's lifecycle owner. The caller's
    // logout runs only from that call's callback.
    TipDialog(show = showLogout, title = "温馨提示", content = "确定退出登录吗？") {
        LoginResetPsdUtils.logout(lifecycleOwner) { logout() }
    }
}

/**
 * Groups menu rows on one white rounded card; the rows are not separated by dividers.
 */
@Composable
private fun MenuCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
    ) {
        content()
    }
}

/**
 * A full-width tappable row: an icon, a title that takes the free width, and optional right-hand
 * text that is empty by default.
 */
@Composable
private fun MenuItem(icon: Int, title: String, right: String = "", onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickableNotBg { onClick() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(painter = painterResource(icon), contentDescription = "", modifier = Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(10.dp))
        Text(text = title, fontSize = 15.sp, color = MaterialTheme.colorScheme.secondary, modifier = Modifier.weight(1f))
        Text(text = right, fontSize = 13.sp, color = MaterialTheme.colorScheme.tertiary)
    }
}
