package com.zx.banner.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp

import com.zj.banner.utils.ImageLoader
import com.zx.banner.model.BaseBannerBean
import com.zx.banner.ui.config.BannerConfig

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.absoluteValue

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun <T : BaseBannerBean<*>> MyBanner(
    modifier: Modifier = Modifier,//modifier for the whole pager
    list: List<T> = arrayListOf(),
    config: BannerConfig = BannerConfig(),
    showIndicator: Boolean = true,
    alignment: Alignment = Alignment.BottomCenter,
    onBannerClick: (T.() -> Unit),
) {
    //first check whether items is empty
    if (list.isEmpty()) throw NullPointerException("items is not null")
    val pagerState = rememberPagerState(pageCount = { list.size })

    if (config.repeat) {
        StartBanner(pagerState, config.intervalTime)
    }
    /**
     *  create a pager
     *  modifier: is the whole pager
     */
    Box(
        modifier = modifier
            .height(config.bannerHeight)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {

        //create a horizontal pager
        HorizontalPager(
            state = pagerState,
            contentPadding = config.contentPadding,
            pageSpacing = config.itemSpacing
        ) { page ->
            val bean = list[page]
            val pageModifier = Modifier
                .graphicsLayer {
                    // The distance from the current page counts on both sides. Example: currentPage
                    // 2, fraction 0.4; page 1 gets 1.4, clamped to 1, so scale 0.85 and alpha 0.5;
                    // page 2 gets 0.4, so scale 0.85 + 0.15 × 0.6 = 0.94; page 3 gets 0.6, so 0.91.
                    val pageOffset = ((pagerState.currentPage - page) + pagerState.currentPageOffsetFraction).absoluteValue
                    val scale = lerp(start = 0.85f, stop = 1f, fraction = 1f - pageOffset.coerceIn(0f, 1f))
                    scaleX = scale
                    scaleY = scale
                    alpha = lerp(start = 0.5f, stop = 1f, fraction = 1f - pageOffset.coerceIn(0f, 1f))
                }
                .fillMaxSize()
            BannerCard(
                bean = bean,
                modifier = pageModifier,
                shape = config.shape,
                contentScale = config.contentScale,
                onBannerClick = { onBannerClick.invoke(bean) }
            )
        }

        // banner indicator
        if (showIndicator) {
            HorizontalPagerIndicator(
                pagerState = pagerState,
                modifier = Modifier
                    .align(alignment)
                    .padding(4.dp)
            )
        }
    }
}

@Composable
fun <T : BaseBannerBean<*>> BannerCard(
    bean: T,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(10.dp),
    contentScale: ContentScale,
    onBannerClick: () -> Unit,
) {
    // Throws when the bean has no image source to load.
    if (bean.data == null) throw NullPointerException("Url or imgRes or filePath must have a not for empty.")
    // Every state is set to zero so the card never casts a shadow, even when pressed or dragged.
    val cardElevation = CardDefaults.cardElevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
        focusedElevation = 0.dp,
        hoveredElevation = 0.dp,
        draggedElevation = 0.dp,
        disabledElevation = 0.dp
    )

    Card(
        shape = shape, // set item's shape
        elevation = cardElevation,
        modifier = modifier//modifier for the item
    ) {
        // Remembered so the same source survives recomposition; with indication null the click
        // shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        ImageLoader(
            url = bean.data,
            // content scale for the item's image
            contentScale = contentScale,
            modifier = Modifier
                .clickable(indication = null, interactionSource = interactionSource) {
                    onBannerClick.invoke()
                }
                .fillMaxSize()//modifier for the item's content fill full screen
        )
    }
}

@Composable
fun StartBanner(pagerState: PagerState, intervalTime: Long) {
    // With no pages there is nothing to advance to, and the modulo below would divide by zero.
    if (pagerState.pageCount == 0) return
    val scope = rememberCoroutineScope()
    // Keyed on currentPage, so any page change, swiped or automatic, cancels the pending delay and
    // starts the interval again.
    LaunchedEffect(key1 = pagerState.currentPage) {
        delay(intervalTime)
        // The scroll runs in the composition scope rather than the effect's coroutine, so the
        // restart when currentPage changes mid-animation does not cancel it.
        scope.launch {
            // The modulo wraps the last page back to the first: with 5 pages, page 4 goes to 0.
            pagerState.animateScrollToPage((pagerState.currentPage + 1) % pagerState.pageCount)
        }
    }
}

/**
 * Indicator for a [HorizontalPager]
 *
 * @param pagerState The state of the pager used to control the indicator
 * @param modifier The main modifier for the indicator. Used to position the indicator within the
 * parent layout
 * @param activeColor Color of the indicator marking the current page
 * @param inactiveColor Color of the dots
 * @param dotSize The width of a dot
 * @param dotHeight The height of the dots and of the indicator
 * @param spacing The space between the dots
 * @param indicatorWidth The width of the indicator marking the current page
 * @param indicatorShape The shape of the dots and of the indicator
 *
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HorizontalPagerIndicator(
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    activeColor: Color = MaterialTheme.colorScheme.onSurface,
    inactiveColor: Color = Color.White,
    dotSize: Dp = 4.dp,
    dotHeight: Dp = dotSize,
    spacing: Dp = dotSize,
    indicatorWidth: Dp = dotSize * 2.5f,
    indicatorShape: Shape = CircleShape
) {
    val dotSizePx = LocalDensity.current.run { dotSize.roundToPx() }
    val spacingPx = LocalDensity.current.run { spacing.roundToPx() }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val indicatorModifier = Modifier
                .size(width = dotSize, height = dotHeight)
                .background(color = inactiveColor, shape = indicatorShape)
            val indicatorSelectedModifier = Modifier
                .size(width = indicatorWidth, height = dotHeight)
                .background(color = inactiveColor, shape = indicatorShape)

            // The current slot is only wider; its colour stays inactiveColor and the overlay above
            // supplies the active colour.
            repeat(pagerState.pageCount) {
                Box(
                    modifier =
                    if (it == pagerState.currentPage) indicatorSelectedModifier
                    else indicatorModifier
                )
            }
        }
        // Declared after the Row, so this active marker is drawn on top of the dots and slides
        // with the scroll fraction.
        Box(
            Modifier
                .offset {
                    // Get the absolute offset relative to the current page
                    val currentPageOffset = pagerState.currentPage + pagerState.currentPageOffsetFraction
                    // Each step is one dot width plus spacing. Example: 4dp dots and 4dp spacing
                    // at density 2 give 16px per page, so a position of 1.5 gives x = 24px. The
                    // position is clamped to the first and last page, and coerceAtLeast keeps that
                    // range valid when pageCount is 0.
                    IntOffset(
                        x = ((spacingPx + dotSizePx) * currentPageOffset
                            .coerceIn(
                                0F..(pagerState.pageCount - 1)
                                    .coerceAtLeast(0)
                                    .toFloat()
                            ))
                            .toInt(),
                        y = 0
                    )
                }
                .size(width = indicatorWidth, height = dotHeight)
                .background(color = activeColor, shape = indicatorShape)
        )
    }
}
