/*
 * Creates the brand-type view model with the light color scheme, then sets the Compose content so
 * that initBase wraps AppNavigation, passing both the same model and the same scheme.
 */
package com.welsara.jzx

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.jh.app.common.AppNavigation
import com.zx.common.initBase
import com.zx.common.theme.LightColorScheme
import com.zx.common.vm.BrandTypeModelFactory
import com.zx.common.vm.BrandTypeVM

/**
 * The launcher: hosts AppNavigation through initBase (nav controller, theme, loading dialog).
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity through ViewModelProvider, so the same instance survives
        // configuration changes.
        val brandTypeVM = ViewModelProvider(this, BrandTypeModelFactory(LightColorScheme))[BrandTypeVM::class.java]
        setContent {
            initBase(brandTypeVM, LightColorScheme) { AppNavigation(brandTypeVM) }
        }
    }
}
