/*
 * Holds one registered NavigationCallback and forwards home-navigation requests to it. Before
 * initialize is called, requests do nothing.
 */
package com.zx.base.utils

import android.content.Context

object NavigationManager {
    private var navigationCallback: NavigationCallback? = null

    fun initialize(callback: NavigationCallback) {
        this.navigationCallback = callback
    }

    fun navigateToHome(context: Context) {
        navigationCallback?.navigateToHome(context)
    }
}
