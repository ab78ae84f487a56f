package com.zx.base.rxtool

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.Toast

object RxToast {

    /**
     * A plain toast with the message; the icon is shown at the start of the text when withIcon
     * is set and an icon is given.
     */
    @JvmStatic
    fun normal(context: Context, message: String, duration: Int, icon: Drawable?, withIcon: Boolean): Toast? {
        val toast = Toast.makeText(context, message, duration)
        if (withIcon && icon != null) {
            (toast.view as? android.widget.TextView)?.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
        return toast
    }
}
