/*
 * Renders the home sections that draw on HomeVm or on feature switches: the top entry boxes, the
 * banner strip, today's earnings and transactions, and the function grid. TopBox and TopBox2 build
 * lists of TopEntry and share TopEntries for drawing; the other sections collect HomeVm flows and
 * recompose on each emission. Taps open H5 pages through WebSdk with the current navController.
 * The one exception is the grid's cashback item, which first asks HomeVm for the policy modes and
 * may instead set the caller's showMode flag. StatisticsBox writes the global tansVisible
 * alongside HomeVm's eye state.
 */
package com.welsara.agent.home.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.welsara.agent.home.R
import com.welsara.agent.home.bean.AppFunctionControlBean
import com.welsara.agent.home.vm.HomeVm
import com.zx.banner.ui.MyBanner
import com.zx.base.ktx.clickableNotBg
import com.zx.common.appNavController
import com.zx.common.repository.H5Path
import com.zx.common.tansVisible
import com.zx.lib_web.WebSdk

/** One entry of the top boxes: its art, its title and the page it opens. */
private class TopEntry(val bg: Int, val title: String, val url: String)

/**
 * The top entries: the transaction page always, the credit card and terminal mall pages only when
 * their switch is on. With both on, the four-card art is used, otherwise the double or single art.
 */
@Composable
fun TopBox(
    adaptCreditCard: State<Boolean>,
    adaptTerminalMall: State<Boolean>,
    onClick: (String) -> Unit
) {
    /**
     * four and single cover the two cases where the switches agree. When exactly one switch is on,
     * neither holds and the double art is used.
     */
    val four = adaptCreditCard.value && adaptTerminalMall.value
    val single = !adaptCreditCard.value && !adaptTerminalMall.value
    val list = ArrayList<TopEntry>()
    /**
     * The transaction entry is always first, so the list holds one to three entries. For example,
     * credit card on and mall off gives two entries with bg_double_policy and
     * bg_double_credit_card.
     */
    list.add(
        TopEntry(
            if (four) R.mipmap.bg_four_policy else if (single) R.mipmap.bg_single_policy else R.mipmap.bg_double_policy,
            "我的交易", H5Path.AGENT_H5_TRANS_STATISTICS
        )
    )
    if (adaptCreditCard.value) {
        // The credit card entry uses the four-card art only when both switches are on.
        list.add(TopEntry(if (four) R.mipmap.bg_four_card else R.mipmap.bg_double_credit_card, "拔卡营销", H5Path.AGENT_CARD))
    }
    if (adaptTerminalMall.value) {
        list.add(TopEntry(if (four) R.mipmap.bg_four_card2 else R.mipmap.bg_double_shop, "终端商城", H5Path.AGENT_H5_SHOP))
    }
    TopEntries(list, onClick)
}

/**
 * The other top layout ("expand"): earnings always, the credit card and terminal mall pages when
 * their switch is on.
 */
@Composable
fun TopBox2(
    adaptCreditCard: State<Boolean>,
    adaptTerminalMall: State<Boolean>,
    onClick: (String) -> Unit
) {
    // Unlike TopBox, the art here does not depend on how many switches are on; each entry has one
    // fixed image.
    val list = ArrayList<TopEntry>()
    list.add(TopEntry(R.mipmap.bg_four_policy2, "见收益", H5Path.AGENT_H5_FRAGMENT_EARN))
    if (adaptCreditCard.value) {
        list.add(TopEntry(R.mipmap.bg_fenhong, "拔卡营销", H5Path.AGENT_CARD))
    }
    if (adaptTerminalMall.value) {
        list.add(TopEntry(R.mipmap.bg_double_shop2, "终端商城", H5Path.AGENT_H5_SHOP))
    }
    TopEntries(list, onClick)
}

/**
 * Draws the entries in one row, each weighted 1f so they split the width equally after the 8dp
 * gaps, and passes the tapped entry's url to onClick. The art is stretched with FillBounds to the
 * 72dp box, and the white title is drawn over it at the start.
 */
@Composable
private fun TopEntries(list: List<TopEntry>, onClick: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        list.forEach {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(72.dp)
                    .clickableNotBg { onClick(it.url) },
                contentAlignment = Alignment.CenterStart
            ) {
                Image(
                    painter = painterResource(it.bg),
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth().height(72.dp),
                    contentScale = ContentScale.FillBounds
                )
                Text(
                    text = it.title,
                    modifier = Modifier.padding(start = 12.dp),
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * The home banners; a banner opens its path as a web page. Nothing shows before banners arrive.
 */
@Composable
fun Banner(model: HomeVm) {
    val list = model.bannerList.collectAsState()
    val navController = appNavController.current
    // Returns before any layout while the list is empty, so the section takes no space until
    // HomeVm emits banners.
    if (list.value.isEmpty()) return
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The background art fills the box through matchParentSize, so the box's size comes from
        // MyBanner alone.
        Image(
            painter = painterResource(R.mipmap.bg_home_banner),
            contentDescription = "",
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )
        MyBanner(list = list.value) {
            // path is read inside MyBanner's click lambda; a null path is passed to startWeb as an
            // empty string.
            WebSdk.startWeb(navController, path ?: "")
        }
    }
}

/**
 * Today's earnings: the income or the transaction figures (left/right tab); the eye hides the
 * amounts and the choice is kept in tansVisible.
 */
@Composable
fun StatisticsBox(model: HomeVm) {
    val statistic = model.statistic.collectAsState()
    val eyes = model.eyes.collectAsState()
    val navController = appNavController.current
    // The tab is kept with remember, not rememberSaveable, so it returns to income (0) when this
    // section leaves composition.
    val index = remember { mutableIntStateOf(0) }
    // Maps a figure to its shown text. With eyes on, a null figure becomes "0"; with eyes off,
    // every figure becomes "****" whatever its value.
    val shown = { value: String? -> if (eyes.value) (value ?: "0") else "****" }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
    ) {
        // Two tab halves; each sets index on tap and picks its selected or normal art from index.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.weight(1f).height(40.dp).clickableNotBg { index.intValue = 0 },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painterResource(if (index.intValue == 0) R.mipmap.income_left_s else R.mipmap.income_left_n),
                    contentDescription = "", modifier = Modifier.matchParentSize(), contentScale = ContentScale.FillBounds
                )
                Text(text = "收益", fontSize = 15.sp, color = MaterialTheme.colorScheme.secondary)
            }
            Box(
                modifier = Modifier.weight(1f).height(40.dp).clickableNotBg { index.intValue = 1 },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painterResource(if (index.intValue == 1) R.mipmap.income_right_s else R.mipmap.income_right_n),
                    contentDescription = "", modifier = Modifier.matchParentSize(), contentScale = ContentScale.FillBounds
                )
                Text(text = "交易", fontSize = 15.sp, color = MaterialTheme.colorScheme.secondary)
            }
        }
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (index.intValue == 0) "今日收益(元)" else "今日交易(元)",
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.tertiary
            )
            Spacer(modifier = Modifier.width(6.dp))
            Image(
                painterResource(if (eyes.value) R.mipmap.eye_open else R.mipmap.eye_close),
                contentDescription = if (eyes.value) "隐藏金额" else "显示金额",
                modifier = Modifier.size(16.dp).clickableNotBg {
                    // Flips the global tansVisible, then asks HomeVm to update its eyes state. The
                    // icon and the masking both follow model.eyes, not tansVisible.
                    tansVisible = !tansVisible
                    model.setEyes()
                }
            )
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painterResource(R.mipmap.arrow_right_statistics),
                contentDescription = "收益明细",
                modifier = Modifier.size(16.dp).clickableNotBg {
                    WebSdk.startWeb(navController, H5Path.AGENT_H5_FRAGMENT_EARN)
                }
            )
        }
        // The large figure and both cells pick the income or the transaction field by the same
        // index, so switching tabs swaps all three together.
        val s = statistic.value
        Text(
            text = shown(if (index.intValue == 0) s.todayIncomeAmt else s.todayTransAmt),
            modifier = Modifier.padding(start = 16.dp, top = 8.dp),
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.secondary
        )
        // The bottom art fills the box through matchParentSize, while the row's 12dp vertical
        // padding sets the height.
        Box(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), contentAlignment = Alignment.Center) {
            Image(
                painterResource(R.mipmap.income_bottom_bg),
                contentDescription = "", modifier = Modifier.matchParentSize(), contentScale = ContentScale.FillBounds
            )
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
                StatisticsCell(
                    Modifier.weight(1f), "昨日(元)",
                    shown(if (index.intValue == 0) s.yesterdayIncomeAmt else s.yesterdayTransAmt)
                )
                StatisticsCell(
                    Modifier.weight(1f), "本月(元)",
                    shown(if (index.intValue == 0) s.currMonIncomeAmt else s.currMonTransAmt)
                )
            }
        }
    }
}

/**
 * One centred labelled figure with its title above its value; the caller supplies the weight
 * through modifier.
 */
@Composable
private fun StatisticsCell(modifier: Modifier, title: String, value: String) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = title, fontSize = 12.sp, color = MaterialTheme.colorScheme.tertiary)
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = value, fontSize = 16.sp, color = MaterialTheme.colorScheme.secondary)
    }
}

/**
 * The function grid, four to a row. An item opens its page (goWeb); the cashback item asks for
 * the policy first (showMode) when the agent has both policy modes. The to-do item carries the
 * number waiting for checking.
 */
@Composable
fun FunItem(model: HomeVm, showMode: MutableState<Boolean>) {
    val iconList = model.iconList.collectAsState()
    val checkNum = model.checkNum.collectAsState()
    val navController = appNavController.current
    // Only an FXGL item with a non-empty URL goes through getMode. When the callback reports both
    // profitMode and costMode, it raises showMode for the dialog; otherwise the item opens
    // directly. Every other item, and an FXGL item with an empty URL, just calls goWeb.
    val onClick = { item: AppFunctionControlBean ->
        if (item.functionType == "FXGL" && item.functionUrl.isNotEmpty()) {
            model.getMode {
                if (it.profitMode && it.costMode) showMode.value = true else item.goWeb(navController)
            }
        } else {
            item.goWeb(navController)
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Icons go four to a row in list order; nine items give rows of 4, 4 and 1.
        iconList.value.chunked(4).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth()) {
                row.forEach { item ->
                    Column(
                        modifier = Modifier.weight(1f).clickableNotBg { onClick(item) },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(contentAlignment = Alignment.TopEnd) {
                            AsyncImage(
                                model = item.imgUrl,
                                contentDescription = "",
                                modifier = Modifier.size(36.dp)
                            )
                            // The badge shows only on the DBSX item and only while checkNum is
                            // positive.
                            if (item.functionType == "DBSX" && checkNum.value > 0) {
                                Text(
                                    text = checkNum.value.toString(),
                                    modifier = Modifier
                                        .background(Color(0xFFFF4D4F), CircleShape)
                                        .padding(horizontal = 4.dp),
                                    color = Color.White,
                                    fontSize = 10.sp
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(text = item.functionTitle, fontSize = 12.sp, color = MaterialTheme.colorScheme.secondary)
                    }
                }
                // Pads the last row with weighted spacers so its icons keep a quarter of the width
                // each; a row of 1 gets three spacers.
                repeat(4 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}
