package com.zx.base.rxtool

import android.content.Context

object RxAppTool {
    /** The installed versionName, "" when the package manager has none. */
    @JvmStatic
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
