/*
 * Base ViewModel that shares the app-wide loading flow and offers an agent-permission check whose
 * result reaches the caller through a callback run inside launch.
 */
package com.zx.common.vm

import androidx.lifecycle.ViewModel

import com.zx.common.CommonApp
import com.zx.common.appLoading
import com.zx.common.ktx.launch
import com.zx.lib_web.utils.SoftHideKeyBoardUtil
import com.zx.common.utils.checkAgentPermission as checkAgentPermissionUtil

import kotlinx.coroutines.flow.MutableStateFlow

open class BaseViewModel : ViewModel() {
    var softHideKeyBoardUtil: SoftHideKeyBoardUtil? = null
    val loading = appLoading
    /**
     *  @param showDialog true 显示loading
     */
    fun checkAgentPermission(getAll: Boolean = false,showDialog : Boolean = true,back:(agentPermission : Boolean) -> Unit){
        launch({
            // When the skip flag is set, the callback gets true without the check. Otherwise the
            // util runs with mode == 1 as its second argument, and showDialog false swaps in a
            // fresh MutableStateFlow(false) for the shared loading flow.
            if (CommonApp.skipPermissionCheck){
                back.invoke(true)
                return@launch
            }
            back.invoke(checkAgentPermissionUtil(getAll, CommonApp.mode == 1))
        }, loading = if (!showDialog) MutableStateFlow(false) else loading)
    }
}
