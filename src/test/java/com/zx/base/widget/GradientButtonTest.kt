/*
 * Renders GradientButton in a ComponentActivity that hostActivityFirst registers, then checks that
 * its label shows and that one tap calls onClick exactly once.
 */
package com.zx.base.widget

import com.zx.hostActivityFirst
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GradientButtonTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = hostActivityFirst(compose)

    @Test
    fun labelIsDrawnAndTapReachesOnClick() {
        var taps = 0
        compose.setContent { GradientButton(text = "立即登录") { taps++ } }
        compose.onNodeWithText("立即登录").assertIsDisplayed().performClick()
        assertEquals(1, taps)
    }
}
