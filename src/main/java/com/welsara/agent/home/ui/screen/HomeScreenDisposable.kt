/*
 * Pairs a lifecycle owner with the observer registered on it, so disposing the effect detaches
 * exactly that observer.
 */
package com.welsara.agent.home.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 局部效应销毁托管实体类，用于释放 Compose 的 DisposableEffect 副作用资源（退出移除生命周期感知）。
 */
internal class HomeScreenDisposable(
    private val lifecycleOwner: LifecycleOwner, 
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Removing an observer that is not registered does nothing.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
