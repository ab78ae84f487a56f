/*
 * Holds app-wide values in a companion object and, when the process starts, records the
 * application context plus the app name and version name from AppUtils; the other fields keep
 * their initial values here.
 */
package com.zx.base

import android.app.Application

import com.blankj.utilcode.util.AppUtils

open class BaseApp : Application() {

    companion object {
        var versionName = ""
        var BUILD_FLAVOR: String = "prod"
        var AppName = ""
        var APP_LOG_SWITCH = false  //是否打印日志
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Application
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        val appInfo = AppUtils.getAppInfo()
        // With no app info, AppName and versionName keep their initial values.
        if (appInfo != null) {
            AppName = appInfo.name
            versionName = appInfo.versionName
        }
   }

}
