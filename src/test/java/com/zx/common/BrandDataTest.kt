/*
 * Loads brand_data.json from the assets through BrandDataUtils and checks what the brand supplies.
 * It checks the theme colours merged into a colour scheme, the tab names and the filtered list of
 * "my" items.
 */
package com.zx.common

import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.zx.common.theme.LightColorScheme
import com.zx.common.utils.BrandDataUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CommonApp::class)
class BrandDataTest {

    @Test
    fun themeColoursTabsAndMenuComeFromTheBrandAsset() {
        BrandDataUtils.init(ApplicationProvider.getApplicationContext(), "brand_data.json")
        val brand = BrandDataUtils.getBrandData()
        val scheme = brand.getThemeColor(LightColorScheme)
        assertEquals(Color(0xFF03DAC5), scheme.primary)
        // The default scheme has #03DAC5 here; the asset's gradient end wins.
        assertEquals(Color(0xFF00BFA5), scheme.surfaceContainer)
        // A colour the brand does not set keeps the passed scheme's value.
        assertEquals(lightColorScheme().onSurface, brand.getThemeColor(lightColorScheme()).onSurface)
        assertEquals(listOf("首页", "展业", "我的"), brand.getTab()!!.map { it.tabBarName })
        // With the common type and both flags on, only these two entries remain, in this order.
        assertEquals(listOf("发票管理", "拓展人信息"), brand.getMyItemFilter("common", showInvoice = true, showExpander = true)!!.map { it.centerName })
    }
}
