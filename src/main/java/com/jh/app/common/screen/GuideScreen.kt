/*
 * Shows a three-page onboarding guide and a button that leaves it. A HorizontalPager draws one
 * GuideScreenItem per page. The same pagerState drives the overlay at the bottom: position dots on
 * the first two pages, and a start button on the last page. Tapping the button calls vm.setIsGuide
 * with a callback. That callback removes the guide from the back stack and then opens the login
 * route.
 */
package com.jh.app.common.screen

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.jh.app.common.R
import com.jh.app.common.vm.GuideVM
import com.welsara.agent.login.LoginRoute
import com.zx.base.ktx.clickableNotBg
import com.zx.common.theme.SetStatusBarColor

@Composable
fun GuideScreen(navController: NavController) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same
    // GuideVM is reused across recompositions instead of being created again.
    val vm: GuideVM = viewModel()
    // The page count of 3 must match the three page branches (0, 1, 2) in GuideScreenItem; any
    // other index falls into its else defaults.
    val pagerState = rememberPagerState(pageCount = { 3 })
    val coroutineScope = rememberCoroutineScope()


    // A transparent status bar lets page content draw under it, which is why GuideScreenItem adds
    // statusBarsPadding itself; lightStatusBars asks for dark status bar icons over the light page.
    SetStatusBarColor(color = Color.Transparent, lightStatusBars = true)

    // The topBar slot is empty and innerPadding is never applied, so the pager fills the whole
    // window, including the area under the status bar.
    Scaffold(
        topBar = {
        },
        content = { innerPadding ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize()
                ) { page ->
                    GuideScreenItem(page)
                }
                // currentPage is the page nearest the snapped position, so the dots swap for the
                // button part-way through a swipe onto the last page, not only after it settles.
                if (pagerState.currentPage != 2) {
                    Row(
                        modifier = Modifier.padding(bottom = 140.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The active dot uses full primary and the others use primary at 30%
                        // alpha; for example, on page 1 dot 0 is dimmed and dot 1 is solid.
                        val item0Color = if (pagerState.currentPage == 0) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                        }
                        // A 7 dp square with a 3.5 dp corner radius (half its side) draws as a
                        // circle.
                        Box(
                            modifier = Modifier
                                .size(7.dp)
                                .background(item0Color, shape = RoundedCornerShape(3.5.dp))
                        )
                        Spacer(Modifier.width(12.dp))

                        val item1Color = if (pagerState.currentPage == 1) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                        }
                        Box(
                            modifier = Modifier
                                .size(7.dp)
                                .background(item1Color, shape = RoundedCornerShape(3.5.dp))
                        )
                        Spacer(Modifier.width(12.dp))

                        // The third dot is always dimmed, because this row is only shown while
                        // currentPage is not 2.
                        Box(
                            modifier = Modifier
                                .size(7.dp)
                                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.3f), shape = RoundedCornerShape(3.5.dp))
                        )
                    }
                } else {
                    // On the last page the button takes the dots' place, sitting 120 dp above the
                    // bottom instead of 140 dp.
                    Box(
                        modifier = Modifier.padding(bottom = 120.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // A corner radius of 24.5 dp, half the 49 dp height, gives the button
                        // rounded pill ends.
                        Box(
                            modifier = Modifier
                                .width(241.dp)
                                .height(49.dp)
                                .background(MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(24.5.dp))
                                .clickableNotBg {
                                    // The navigation runs only when GuideVM invokes the callback
                                    // it is given, not directly on the click.
                                    vm.setIsGuide {
                                        // The guide is popped before the login route is pushed, so
                                        // pressing back from login does not return to the guide.
                                        navController.popBackStack()
                                        navController.navigate(LoginRoute.Login.route)
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "开始体验",
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium,
                                lineHeight = 18.sp
                            )
                        }

                    }
                }
            }
        }
    )
}

/**
 * Builds one guide page as a column: a title, a body line and an illustration, each chosen by page
 * index.
 */
@Composable
fun GuideScreenItem(page: Int) {

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // statusBarsPadding gives this spacer a height equal to the status bar inset, which keeps
        // the title clear of the transparent bar.
        Spacer(Modifier.statusBarsPadding())

        Spacer(Modifier.height(77.dp))

        // An index outside 0 to 2 gives an empty title rather than failing.
        val title = when (page) {
            0 -> "政策全公开 定价更透明"
            1 -> "终端免费兑 拿货更灵活"
            2 -> "清晰化数据 多维度展示"
            else -> ""
        }
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp),
            color = MaterialTheme.colorScheme.secondary,
            fontSize = 25.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 25.sp
        )

        Spacer(Modifier.height(12.dp))

        // The body text is chosen by page the same way as the title and also falls back to an
        // empty string.
        val text = when (page) {
            0 -> "政策公开透明 自由选择您的展业成本掌控自己的收益"
            1 -> "积分换终端不花一分钱 线上线下均可取货"
            2 -> "精确化图表数据统计 多维度掌控您的展业情况"
            else -> ""
        }
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp),
            color = MaterialTheme.colorScheme.surfaceTint,
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 18.sp
        )

        Spacer(Modifier.height(56.dp))

        // Each height and width pair keeps its own image's aspect ratio, e.g. 323.1 / 240.75 ≈
        // 1.34 for page 0, because FillBounds stretches without preserving proportions; the image
        // is centred at that width within the full row.
        val imgHeight = when (page) {
            0 -> 240.75.dp
            1 -> 241.88.dp
            2 -> 224.85.dp
            else -> 0.dp
        }

        val imgWidth = when (page) {
            0 -> 323.1.dp
            1 -> 324.62.dp
            2 -> 347.5.dp
            else -> 0.dp
        }

        // For an out-of-range page the painter falls back to guide1, but the 0 dp height and width
        // above keep it from showing.
        Image(
            painter = painterResource(id = when (page) {
                0 -> R.mipmap.guide1
                1 -> R.mipmap.guide2
                2 -> R.mipmap.guide3
                else -> R.mipmap.guide1
            }),
            contentDescription = "背景",
            modifier = Modifier.fillMaxWidth().wrapContentWidth().height(imgHeight).width(imgWidth),
            contentScale = ContentScale.FillBounds
        )

    }
}
