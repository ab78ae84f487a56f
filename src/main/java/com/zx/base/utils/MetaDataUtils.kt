/*
 * Reads the BRAND_TYPE string from the application's manifest meta-data through the package
 * manager, then logs and returns it.
 */
package com.zx.base.utils

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.zx.base.BaseApp

object MetaDataUtils {

    fun getBrandType(): String {
        val metaData = getApplicationMetaData()
        val value = metaData?.getString("BRAND_TYPE") ?: ""
        LogUtils.i("brandType->Meta-data Value: $value")
        return value
    }

    private fun getApplicationMetaData(): Bundle? {
        var applicationInfo: ApplicationInfo? = null
        try {
            applicationInfo = BaseApp.appContext.packageManager.getApplicationInfo(BaseApp.appContext.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares none. getBrandType then falls back to an
            // empty string, as it does when the package lookup fails.
            return applicationInfo.metaData
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.i("getApplicationMetaData ->", e.message)
        }
        return null

    }
}
