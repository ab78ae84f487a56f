/*
 * Reads the launchKey flag from DataStore once, when the view model is created, and publishes two
 * state flows. isGuide says whether the guide has already been completed, and login says whether a
 * stored user exists.
 */
package com.jh.app.common.vm

import com.zx.common.ktx.launch
import com.zx.common.user.getUser
import com.zx.common.utils.DataStoreUtils
import com.zx.common.vm.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

const val launchKey = "LAUNCH_KEY"
/**
 * @Description: 启动
 */
class SplashVM : BaseViewModel() {
    private val _isGuide = MutableStateFlow(false)
    val isGuide = _isGuide

    private val _login = MutableStateFlow(false)
    val login = _login
    init {
        getIsGuide()
    }
    fun getIsGuide() {
        launch(
            {
                val data = DataStoreUtils.getData(launchKey, false).first()
                _isGuide.value = data
                // login turns true only when the guide flag is set and getUser returns a non-null
                // user; otherwise it keeps its initial false.
                if (data) {
                    getUser()?.let {
                        _login.value = true
                    }
                }
            },
            {}, {}
        )
    }

}
