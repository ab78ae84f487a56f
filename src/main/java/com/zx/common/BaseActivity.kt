/*
 * Builds the shared Compose root for a screen. It collects brand data from the view model,
 * preloads the tab icons into Coil's image loader, and provides the brand data and a width-based
 * density to all content below. Theme colours come from the brand data, with the given scheme as
 * fallback, and a full-size surface then hosts BaseMainApp around the caller's content.
 */
package com.zx.common

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

import coil.Coil
import coil.request.ImageRequest

import com.zx.common.theme.BaseTheme
import com.zx.common.theme.SetStatusBarColor
import com.zx.common.vm.BrandTypeVM
import com.zx.common.vm.brandDataLocal

@Composable
fun initBase(
    model: BrandTypeVM,
    defaultColorScheme: ColorScheme,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current

    // Raw pixel width feeds the density below: a 1080 px wide screen gives 1080 / 375 = 2.88
    // pixels per dp.
    val widthPixels = context.resources.displayMetrics.widthPixels
    val fontScale = LocalDensity.current.fontScale
    val brandData by model.myBrandData.collectAsState()

    val tabs = brandData.tabBarList ?: emptyList()
    // The key is the sum of each tab's lastUpdateTime hash code, with a null time counting as 0.
    // It is rebuilt when the tab list itself changes.
    val tabsHash by remember(tabs) {
        derivedStateOf { tabs.sumOf { it.lastUpdateTime?.hashCode() ?: 0 } }
    }
    // Preload tab icons whenever any tab's update time changes
    LaunchedEffect(tabsHash) {
        // Takes both icon URLs from each tab and drops nulls, so two tabs where one lacks
        // notIconUrl give three requests.
        val urls = buildList {
            for (i in tabs) {
                addAll(listOfNotNull(i.iconUrl, i.notIconUrl))
            }
        }
        val loader = Coil.imageLoader(context)
        for (url in urls) {
            val request = ImageRequest.Builder(context)
                .data(url)
                .build()
            // Requests are queued without waiting or keeping results, so they only warm the
            // loader's cache.
            loader.enqueue(request)
        }
    }

    // Density is scaled so that the screen width spans 375 dp
    CompositionLocalProvider(
        brandDataLocal provides brandData,
        LocalDensity provides Density(widthPixels / 375f, fontScale)
    ) {
        BaseTheme(
            brandData.getThemeColor(defaultColorScheme),
            false,
        ) {
            SetStatusBarColor(Color.Transparent, false)
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background,
            ) {
                BaseMainApp(content)
            }
        }
    }
}
