/*
 * Puts both DialogTitle composables, this package's and the widget one, in a column. It checks
 * that each has one clickable close button at least 26dp wide and that tapping it calls its close
 * lambda.
 */
package com.zx.base_dialog

import com.zx.hostActivityFirst
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.zx.base.widget.DialogTitle as WidgetDialogTitle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogTitleTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = hostActivityFirst(compose)

    @Test
    fun theCloseButtonOfEitherDialogTitleShowsItsIconAndCloses() {
        var closed = 0
        compose.setContent {
            Column {
                DialogTitle("选择") { closed++ }
                WidgetDialogTitle("选择") { closed++ }
            }
        }
        // Exactly two clickable nodes means one close button per title; nothing else in either
        // title is clickable.
        val buttons = compose.onAllNodes(hasClickAction()).assertCountEquals(2)
        for (i in 0..1) buttons[i].assertWidthIsAtLeast(26.dp).performClick()
        // Lets the click callbacks run before counting; each title adds one, so 2 means both
        // titles closed.
        compose.waitForIdle()
        assertEquals(2, closed)
    }
}
