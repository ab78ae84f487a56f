/*
 * Saves the first-launch flag under launchKey in DataStore, which SplashVM reads on start, and
 * runs the caller's callback only after the write finishes.
 */
package com.jh.app.common.vm

import androidx.lifecycle.viewModelScope
import com.zx.common.utils.DataStoreUtils
import com.zx.common.vm.BaseViewModel
import kotlinx.coroutines.launch

/**
 * @Description: 首次登录引导页
 */
class GuideVM : BaseViewModel() {

    fun setIsGuide(back:() -> Unit) {
        viewModelScope.launch {
            // 设置首次启动标志
            DataStoreUtils.saveBooleanData(launchKey, true)
            back()
        }
    }
}
