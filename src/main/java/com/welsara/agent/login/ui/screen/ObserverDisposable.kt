/*
 * Wraps a lifecycle observer as a DisposableEffect result. When the effect leaves composition or
 * restarts, dispose removes that observer from the owner's lifecycle.
 */
package com.welsara.agent.login.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
