/*
 * Checks PopUpBox as it reacts to messages that sendPopMsg puts on the bus. A message without data
 * falls back to default text. A box removed from composition and added back still receives the
 * next message. Closing one notice is recorded, yet a later notice with another id still shows.
 * The rule chain starts the host activity before the compose rule, and each test first empties the
 * three NOTICE_ strings.
 */
package com.zx.permission_interception

import com.zx.hostActivityFirst
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zx.common.CommonApp
import com.zx.permission_interception.bean.NoticeMessageBean
import com.zx.permission_interception.bean.PupItem
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** PopUpBox taking the messages sendPopMsg puts on the bus. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CommonApp::class)
class PopUpBoxTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = hostActivityFirst(compose)

    @Before
    fun noNoticeCountedYet() {
        NOTICE_DATE = ""
        NOTICE_NOT = ""
        NOTICE_NOT_SHOW = ""
    }

    /**
     * Sent inside runOnIdle, so the message goes out only after composition has settled.
     */
    private fun send(message: PopupManager) = compose.runOnIdle { sendPopMsg(message) }
    /**
     * Waits up to 5 s. Counting all matching nodes avoids the error onNodeWithText raises when
     * none exist yet.
     */
    private fun await(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun messagesWithoutDataTakeTheDefaults() {
        compose.setContent { PopUpBox() }
        send(PopupManager(PopType.UPDATE))
        // Only the AGENT_AUTH default text is awaited. The UPDATE message sent just before must
        // not keep it from appearing.
        send(PopupManager(PopType.AGENT_AUTH))
        await("您尚未完成信息认证，请填写资料")
    }

    @Test
    fun aPopUpBoxThatLeftTheScreenAndCameBackShowsTheNextMessage() {
        val shown = mutableStateOf(true)
        compose.setContent { if (shown.value) PopUpBox() }
        // Removed and restored in separate idle passes, so the first box really leaves composition
        // before a new one is created.
        compose.runOnIdle { shown.value = false }
        compose.runOnIdle { shown.value = true }
        send(PopupManager(PopType.AGENT_DOUBLE, data = PupItem(title = "账号认证", content = "请完成本人身份验证")))
        await("请完成本人身份验证")
    }

    @Test
    fun noticeOneIsNotCountedAsNoticeElevenOfTheSameAgent() {
        compose.setContent { PopUpBox() }
        send(PopupManager(PopType.NOTICE, "A1001", NoticeMessageBean(id = 11, title = "公告十一")))
        await("公告十一")
        compose.onNodeWithText("关闭").performClick()
        compose.waitUntil(5_000) { NOTICE_NOT.isNotEmpty() }
        // Same agent, now id 1, whose digit also appears in 11. This notice must still show after
        // 11 was closed.
        send(PopupManager(PopType.NOTICE, "A1001", NoticeMessageBean(id = 1, title = "公告一")))
        await("公告一")
    }
}
