/*
 * Contract that NavigationManager forwards home-navigation requests to.
 */
package com.zx.base.utils

import android.content.Context

interface NavigationCallback {
    fun navigateToHome(context: Context)
}
