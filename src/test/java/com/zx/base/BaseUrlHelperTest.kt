/*
 * Checks BaseUrlHelper's environment switching with CommonApp as the application: setPre moves
 * both base URLs and records the choice, and a fresh load of the object picks up the stored
 * environment. The second test loads BaseUrlHelper again through its own class loader, because the
 * copy already loaded in this sandbox keeps the state it read earlier.
 */
package com.zx.base

import android.content.Context
import androidx.test.core.app.ApplicationProvider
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
        // first throws if preList has no entry with this key.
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
        // what setPre stored on an earlier run (written here, as a BaseUrlHelper that an earlier
        // test in this sandbox loaded keeps that test's preferences)
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(BaseUrlHelper.FLAVOR_KEY, Context.MODE_PRIVATE)
            .edit().putString(BaseUrlHelper.FLAVOR_KEY, beta.key).commit()
        // the app started again: BaseUrlHelper loaded afresh, reading what was stored
        val name = BaseUrlHelper::class.java.name
        // Loads child-first for this one class only. Every other name goes to the parent, while
        // BaseUrlHelper's bytes are read from the parent's class path and defined here, so its
        // initialiser runs again and reads the stored key. findLoadedClass returns a copy already
        // defined here, so the class is never defined twice.
        val restarted = object : ClassLoader(javaClass.classLoader) {
            override fun loadClass(n: String, resolve: Boolean): Class<*> = if (n != name) super.loadClass(n, resolve)
                else findLoadedClass(n) ?: parent.getResourceAsStream(n.replace('.', '/') + ".class")!!.readBytes().let { defineClass(n, it, 0, it.size) }
        }.loadClass(name).getField("INSTANCE").get(null)
        // The fresh copy is a different class from the imported BaseUrlHelper, so its getters are
        // called by reflection under their JVM names.
        assertEquals(beta.baseUrl, restarted.javaClass.getMethod("getBaseNetUrlStr").invoke(restarted))
        assertEquals(beta.webUrl, restarted.javaClass.getMethod("getWebAgentBaseHost").invoke(restarted))
    }
}
