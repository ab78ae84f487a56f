/*
 * Robolectric Compose tests for the shared input, grid-select, paging-list and theme widgets. Each
 * test renders widgets through one activity rule, acts as a user would, and checks the resulting
 * state or screen. Text fields carry no tags, so tests find them by their set-text action and pick
 * one by index in composition order. They wait or poll until recomposition settles before
 * asserting.
 */
package com.zx.common.widget

import com.zx.hostActivityFirst
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.core.view.WindowCompat
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.compose.collectAsLazyPagingItems
import com.zx.common.bean.FilterKeyAndValueBean
import com.zx.common.theme.BaseTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonWidgetsTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostActivityFirst(compose)

    /**
     * True when at least one node has exactly this text. It fetches a list rather than asserting,
     * so it returns false instead of throwing inside waitUntil.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun field() = compose.onNode(hasSetTextAction())

    @Test
    fun inputsPassKeyboardActionsAndInput2KeepsTheCursor() {
        // Both fields' onDone callbacks add to this count, so the expected 2 proves each field
        // passed its own KeyboardActions on.
        var dones = 0
        // The cursor starts after the last character of "abc" (offset 3), so moving it to 1 is a
        // change the test can see in state.
        val state = mutableStateOf(TextFieldValue("abc", TextRange(3)))
        val done = KeyboardOptions(imeAction = ImeAction.Done)
        compose.setContent {
            Column {
                Input(value = "", hint = "一", onValueChange = {}, options = done, actions = KeyboardActions(onDone = { dones++ }))
                Input2(state = state, hint = "二", options = done, actions = KeyboardActions(onDone = { dones++ }))
            }
        }
        // Index 0 is Input and index 1 is Input2, following their order in the Column.
        compose.onAllNodes(hasSetTextAction())[0].performImeAction()
        // The selection change has to come back through state, so Input2 must write the whole
        // TextFieldValue, not just its text.
        compose.onAllNodes(hasSetTextAction())[1].performTextInputSelection(TextRange(1))
        compose.onAllNodes(hasSetTextAction())[1].performImeAction()
        compose.waitForIdle()
        assertEquals(2, dones)
        assertEquals(TextRange(1), state.value.selection)
    }

    @Test
    fun numberInputKeepsOneDotAndTwoDecimalsAndHintsFollowTheValue() {
        // Only the NumberInput writes amount; framed is set by the test directly because
        // InputFrame's onValueChange ignores input.
        var amount by mutableStateOf("")
        var framed by mutableStateOf("")
        compose.setContent {
            Column {
                NumberInput(value = amount, onValueChange = { amount = it }, hint = "请输入金额")
                InputFrame(value = framed, hint = "请输入账号", onValueChange = {})
            }
        }
        // Worked case: "1.2.345" loses its second dot to become "1.2345", then is cut to two
        // decimals, so amount should end as "1.23".
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("1.2.345")
        // The amount hint must be gone once a value is present; waitUntil retries for up to 5 s
        // until both conditions hold.
        compose.waitUntil(5000) { amount == "1.23" && !shown("请输入金额") }
        // The reverse case: clearing amount brings its hint back, and giving framed a value hides
        // the account hint.
        amount = ""
        framed = "agent01"
        compose.waitUntil(5000) { shown("请输入金额") && !shown("请输入账号") }
    }

    @Test
    fun gridTogglesWholeCodesNotParts() {
        // keys is a comma-joined list of codes. Because "11" contains the character "1", toggling
        // code "1" has to compare whole entries, not substrings.
        val keys = mutableStateOf("11")
        val one = MulTypeGridSelect(1, keys, FilterKeyAndValueBean("1", "一"))
        // The returned value is invoked like a function without any composition, and each call
        // toggles code "1" in keys.
        one()
        assertEquals("11,1", keys.value)
        one()
        // The second call removes only the appended "1" and leaves the existing "11" entry alone.
        assertEquals("11", keys.value)
    }

    @Test
    fun nullInputIsMultiLineUnlessAskedForOneLine() {
        compose.setContent {
            Column {
                // The tags let the test read each field's laid-out height from the semantics tree.
                NullInput(Modifier.testTag("one"), value = "1", onValueChange = {}, hint = "")
                NullInput(Modifier.testTag("three"), value = "1\n2\n3", onValueChange = {}, hint = "")
            }
        }
        val height = { tag: String -> compose.onNodeWithTag(tag).fetchSemanticsNode().size.height }
        // Three lines must be more than twice as tall as one line, which holds only if NullInput
        // wraps and grows by default.
        assertTrue(height("three") > 2 * height("one"))
    }

    @Test
    fun aFailedFirstLoadShowsTheRetryViewAndLightThemeHasDarkStatusBarIcons() {
        // Every load returns an error, so the first refresh fails and the list never gets an item.
        val pager = Pager(PagingConfig(pageSize = 10)) {
            object : PagingSource<Int, String>() {
                override suspend fun load(params: LoadParams<Int>): LoadResult<Int, String> = LoadResult.Error(Exception("no network"))
                override fun getRefreshKey(state: PagingState<Int, String>): Int? = null
            }
        }
        compose.setContent {
            // A light theme is the case under test for the status bar icon appearance.
            BaseTheme(darkTheme = false) { SwipeRefreshList(pager.flow.collectAsLazyPagingItems(), title = "暂无数据") {} }
        }
        // The retry label appears only once the refresh error has reached the paging items.
        compose.waitUntil(5000) { shown("重试") }
        val window = compose.activity.window
        // A light status bar appearance means dark icons; BaseTheme is expected to set this on the
        // activity window when darkTheme is false.
        assertTrue(WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars)
    }
}
