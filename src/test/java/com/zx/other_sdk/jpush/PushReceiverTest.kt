package com.zx.other_sdk.jpush

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import cn.jpush.android.api.JPushHost
import com.zx.base.utils.NavigationCallback
import com.zx.base.utils.NavigationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import com.zx.base.BaseApp
import com.zx.base.utils.LiveDataBus
import com.zx.common.JPUSH_MSG_KEY
import com.zx.common.bean.PushData
import com.zx.common.user.logoutUser
import com.zx.other_sdk.OtherSDKUtils
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushReceiverTest {

    @Test
    fun onlyAnOpenedNotificationWithExtrasGoesHome() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        var home = 0
        NavigationManager.initialize(object : NavigationCallback {
            override fun navigateToHome(context: Context) { home++ }
        })

        // Empty extras: nothing may navigate, so home stays 0 once the looper has run.
        JPushHost.notificationOpened(app, "审核", "资料审核未通过", "")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, home)

        JPushHost.notificationOpened(app, "审核", "资料审核未通过", """{"jumpType":"AUDIT_FAILED_ID","jumpUrl":"audit"}""")
        shadowOf(Looper.getMainLooper()).idle()
        // home counts calls, so reaching exactly 1 also shows the extra-less notification added
        // none.
        assertEquals(1, home)
        // what AppNavigation's observer reads to open the audit page
        val posted = LiveDataBus.getInstance().with(JPUSH_MSG_KEY, PushData::class.java).value
        // Comparing pairs checks both fields in one assertion. If nothing was posted, it reads
        // null to null and fails.
        assertEquals("AUDIT_FAILED_ID" to "audit", posted?.jumpType to posted?.jumpUrl)
    }

    /**
     * runBlocking gives this plain test method a coroutine scope for the SDK and logout calls.
     */
    @Test
    fun loginSetsTheAgentAsAliasAndLogoutDeletesIt() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        BaseApp.appContext = app
        com.zx.common.utils.DataStoreUtils.init(app)
        // as the app start does: pre-init, then init once the privacy agreement is accepted
        OtherSDKUtils.preInitSdk(app, "umkey")
        OtherSDKUtils.agreeAgreementInitSdk(app, "umkey")
        OtherSDKUtils.loginInSdk(app, "A1001")
        assertEquals("A1001", JPushHost.alias())
        logoutUser()
        assertNull(JPushHost.alias())
    }
}
