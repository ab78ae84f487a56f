package com.zx.base

import com.zx.base.baseurl.BaseUrlHelper
import com.zx.common.CommonApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CommonApp::class)
class BaseUrlHelperTest {

    @Test
    fun setPreSwitchesApiAndH5BaseUrlsAndKeepsTheChoice() {
        val pre = BaseUrlHelper.preList.first { it.key == "pre" }
        BaseUrlHelper.setPre(pre)
        assertEquals("https://api.demo-gateway.example/jh-app-web", BaseUrlHelper.baseNetUrlStr)
        assertEquals("https://h5.demo-gateway.example/agent-app/", BaseUrlHelper.webAgentBaseHost)
        assertEquals(pre, BaseUrlHelper.configDevInfo)
        assertEquals("pre", BaseUrlHelper.flavorType)
    }
}
