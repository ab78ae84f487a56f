/*
 * Overlays a drawer on page content, driven by one shared MutableState: the caller sets visible to
 * true to open it, and the scrim may set it to false. The outer Box draws its children in order,
 * so content is at the bottom, the dimming scrim is above it and the drawer is on top, aligned to
 * the bottom edge.
 */
package com.welsara.agent.login.widget

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.zx.base.ktx.clickableNotBg

@Composable
fun BottomDrawer(
    visible: MutableState<Boolean>,
    drawerContent: @Composable () -> Unit,
    closeOnClick: Boolean = false,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            content()
        }
        // The scrim exists only while visible is true, so it appears and vanishes at once, without
        // the drawer's animation.
        if (visible.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f))
                    .clickableNotBg(
                    remember(visible, closeOnClick) {
                        {
                            // A tap closes the drawer only when closeOnClick is true; with the
                            // default false, a tap changes nothing.
                            if (closeOnClick && visible.value) {
                                visible.value = false
                            }
                        }
                    }
                ),
                contentAlignment = Alignment.TopStart
            ) {
            }
        }
        // Both slide offsets resolve to 0 px, so the drawer doesn't travel. On entry it grows up
        // from the bottom edge and fades in from 0.3 alpha, and on exit it shrinks and fades to 0.
        AnimatedVisibility(
            visible = visible.value,
            enter = slideInVertically(initialOffsetY = remember(density) { { with(density) { 0.dp.roundToPx() } } })
                    + expandVertically(expandFrom = Alignment.Bottom)
                    + fadeIn(initialAlpha = 0.3f),
            exit = slideOutVertically(targetOffsetY = remember(density) { { with(density) { 0.dp.roundToPx() } } })
                    + shrinkVertically()
                    + fadeOut(targetAlpha = 0f)
        ) {
            drawerContent()
        }
    }
}
