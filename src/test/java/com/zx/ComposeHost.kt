package com.zx

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/** Wraps a compose rule: its host activity is not in the app's manifest, so it is registered first. */
fun hostActivityFirst(compose: TestRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
    // Runs before the compose rule launches ComponentActivity; an entry already registered is left
    // as it is.
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}).around(compose)
