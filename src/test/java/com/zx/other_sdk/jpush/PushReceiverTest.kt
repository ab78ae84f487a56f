package com.zx.other_sdk.jpush

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import cn.jpush.android.api.JPushHost
import com.zx.base.utils.NavigationCallback
import com.zx.base.utils.NavigationManager
import org.junit.Assert.assertEquals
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

        JPushHost.notificationOpened(app, "审核", "资料审核未通过", "")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, home)

        JPushHost.notificationOpened(app, "审核", "资料审核未通过", """{"jumpType":"AUDIT_FAILED_ID","jumpUrl":"audit"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, home)
    }
}
