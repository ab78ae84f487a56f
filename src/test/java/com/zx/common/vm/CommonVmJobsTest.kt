package com.zx.common.vm

import android.app.Application
import android.os.Looper
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.welsara.agent.login.repository.LoginRepository
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.base.utils.LiveDataBus
import com.zx.common.theme.LightColorScheme
import com.zx.common.user.setUser
import com.zx.common.utils.BrandDataUtils
import com.zx.common.utils.DataStoreUtils
import com.zx.common.utils.MD5
import com.zx.lib_net.RxHttpManager
import com.zx.permission_interception.POPUP_KEY
import com.zx.permission_interception.PopType
import com.zx.permission_interception.PopupManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.AgentServer

/** The shared view models' jobs: SMS countdown, the agent permission check's pop-ups, brand colours from the back-end. */
@RunWith(RobolectricTestRunner::class)
class CommonVmJobsTest {

    private lateinit var server: AgentServer
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use takes the shadow of the current main looper.
     */
    private val main get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        server = AgentServer().start()
        BaseUrlHelper.setPre(PreViewBean("local", server.apiUrl, server.webUrl, "本机"))
        RxHttpManager.init(app)
        DataStoreUtils.clearSync()
    }

    @After
    fun tearDown() = server.stop()

    private fun <T> await(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            main.idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; toast ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}; calls ${server.calls.map { it.path }}" }
            Thread.sleep(5)
        }
    }

    @Test
    fun smsCountdownTicksSixtySecondsThenOffersTheCodeAgain() {
        val vm = MsgViewModel()
        vm.starTimer()
        // starTimer posts its ticks; idling runs the first one, which shows the full sixty.
        main.idle()
        assertEquals("60秒后重试", vm.timeStr.value)
        // Looper time is advanced by 15 s, giving 60 - 15 = 45.
        main.idleFor(Duration.ofSeconds(15))
        assertEquals("45秒后重试", vm.timeStr.value)
        vm.starTimer() // a new request starts from sixty again
        main.idle()
        assertEquals("60秒后重试", vm.timeStr.value)
        // 61 s passes the end of the sixty-second count, so the prompt returns.
        main.idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", vm.timeStr.value)
    }

    /**
     * Logs in as the given agent and collects every PopupManager sent on POPUP_KEY while
     * checkAgentPermission(getAll = true) runs. It returns the check's result together with the
     * pop-ups in the order they were sent.
     */
    private fun popupsFor(username: String, password: String): Pair<Boolean, List<PopupManager>> {
        val user = runBlocking {
            LoginRepository.login(username, MD5.md5(password)).also { it.setUser() }
        }
        // Puts this login's token into the headers, so the check runs as this agent.
        RxHttpManager.setHeaders(user.token)
        val sent = mutableListOf<PopupManager>()
        val bus = LiveDataBus.getInstance().with(POPUP_KEY, PopupManager::class.java)
        bus.value = null // as PopUpBox leaves it after handling a message
        // Null values are skipped, including the reset just above.
        val observer = androidx.lifecycle.Observer<PopupManager?> { it?.let(sent::add) }
        bus.observeForever(observer)
        var result: Boolean? = null
        // The callback only sets result; await polls it until it is non-null while the observer is
        // still attached.
        BaseViewModel().checkAgentPermission(getAll = true) { result = it }
        await("permission result") { result }
        // Removing the observer keeps the next popupsFor call from also collecting into this list.
        bus.removeObserver(observer)
        return result!! to sent
    }

    @Test
    fun agentPermissionCheckSendsThePopupsOfTheAgentsStatus() {
        // agent02 still owes the double recording: that prompt alone, and the check fails
        val (ok2, pops2) = popupsFor("agent02", "Xyz67890")
        assertEquals(false to listOf(PopType.AGENT_DOUBLE), ok2 to pops2.map { it.type })
        // agent01 is through: its false activation and the unread notice come up, for A1001
        val (ok1, pops1) = popupsFor("agent01", "Abc12345")
        assertEquals(false to listOf(PopType.AGENT_FAKE, PopType.NOTICE), ok1 to pops1.map { it.type })
        assertEquals(listOf("A1001", "A1001"), pops1.map { it.agentNo })
    }

    @Test
    fun brandTypeVmTakesTheThemeColoursFromTheBackEndsBrand() {
        BrandDataUtils.init(app, "brand_data.json")
        val vm = BrandTypeVM(LightColorScheme)
        assertEquals(Color(0xFF03DAC5), vm.myBrandData.value.getThemeColor(LightColorScheme).primary) // the asset, at once
        // Waits until the primary colour from the back-end's brand replaces the asset's.
        await("brand colour from the back-end") {
            vm.myBrandData.value.getThemeColor(LightColorScheme).primary.takeIf { it == Color(0xFFFF6A00) }
        }
        // The fetched brand is stored in BrandDataUtils too, not only in the view model.
        assertEquals(Color(0xFFFF6A00), BrandDataUtils.getBrandData().getThemeColor(LightColorScheme).primary)
    }
}
