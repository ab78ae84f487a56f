package com.zx.common.utils

import android.annotation.SuppressLint
import android.provider.Settings
import com.zx.base.BaseApp

/**
 * isMobileNum checks the format only, so "+86" prefixes or spaced numbers fail because the whole
 * string must match.
 */
object StringUtils {
    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    @JvmStatic
    fun isMobileNum(num: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(num)

    /**
     * The device's ANDROID_ID, sent as the login device mark; "" when the system gives none.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidID(): String =
        Settings.Secure.getString(BaseApp.appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
