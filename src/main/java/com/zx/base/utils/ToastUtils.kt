/*
 * Shows a short toast through RxToast, centered on screen, using the application context.
 */
package com.zx.base.utils

import android.view.Gravity
import android.widget.Toast
import com.zx.base.BaseApp
import com.zx.base.rxtool.RxToast

object ToastUtils {
    @JvmStatic
    fun normal(message: String?) {
        // A null message is shown as empty text.
        val toast = RxToast.normal(BaseApp.appContext, message ?: "", Toast.LENGTH_SHORT, null, false)
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.show()
    }
}
