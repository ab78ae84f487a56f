/*
 * Holds the base URL, starting from BaseUrlHelper.baseNetUrlStr and following each value of
 * baseNetUrlState through an IO coroutine started when the object first loads.
 */
package com.zx.lib_net.dialog

import com.zx.base.baseurl.BaseUrlHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NetConstant {
    /**
     * Volatile so threads reading it see writes made by the collecting coroutine.
     */
    @Volatile var  BASE_URL: String = BaseUrlHelper.baseNetUrlStr

    init {
        // 跟随BaseUrlHelper中的地址变化更新BASE_URL
        CoroutineScope(Dispatchers.IO).launch {
            BaseUrlHelper.baseNetUrlState.collect {
                BASE_URL = it
            }
        }
    }
}
