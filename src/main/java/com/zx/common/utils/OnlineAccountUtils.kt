package com.zx.common.utils

import com.zx.base.baseurl.BaseUrlHelper

/**
 * The environment key is read on each call, so the result follows the current configuration.
 */
object OnlineAccountUtils {
    /**
     * True while the app is not signed in against the production ("prod") environment, so the
     * functions still on trial (credit card, terminal mall, upgrade) show only on test and
     * pre-release accounts.
     */
    fun checkNotOnlineAccount(): Boolean = BaseUrlHelper.configDevInfo.key != "prod"
}
