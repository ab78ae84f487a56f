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

    @Test
    fun aRestartTakesTheUrlsOfTheStoredEnvironment() {
        val beta = BaseUrlHelper.preList.first { it.key == "beta" }
        BaseUrlHelper.setPre(beta)
        // the app started again: BaseUrlHelper loaded afresh, reading what setPre stored
        val name = BaseUrlHelper::class.java.name
        val restarted = object : ClassLoader(javaClass.classLoader) {
            override fun loadClass(n: String, resolve: Boolean): Class<*> = if (n != name) super.loadClass(n, resolve)
                else findLoadedClass(n) ?: parent.getResourceAsStream(n.replace('.', '/') + ".class")!!.readBytes().let { defineClass(n, it, 0, it.size) }
        }.loadClass(name).getField("INSTANCE").get(null)
        assertEquals(beta.baseUrl, restarted.javaClass.getMethod("getBaseNetUrlStr").invoke(restarted))
        assertEquals(beta.webUrl, restarted.javaClass.getMethod("getWebAgentBaseHost").invoke(restarted))
    }
}
