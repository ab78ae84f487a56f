/*
 * Exposes about-us info through a state flow, filled from a locally saved copy and from the
 * repository, and checks for app updates on request. Loading starts at construction.
 */
package com.welsara.agent.my.vm

import androidx.lifecycle.viewModelScope
import com.zx.base.utils.ToastUtils
import com.zx.common.bean.AboutUsInfo
import com.zx.common.ktx.launch
import com.zx.common.repository.AgentPubRepository
import com.zx.common.user.getAbout
import com.zx.common.user.saveAbout
import com.zx.common.vm.BaseViewModel
import com.zx.permission_interception.PopType
import com.zx.permission_interception.PopupManager
import com.zx.permission_interception.sendPopMsg
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AboutVM : BaseViewModel() {
    /**
     * Stays null until a load returns non-null info; null results never overwrite it.
     */
    val about = MutableStateFlow<AboutUsInfo?>(null)

    init {
        getData()
    }

    fun getData() {

        viewModelScope.launch {
            val info = getAbout()
            if (info != null) {
                about.value = info
            }
        }
        // Runs alongside the cached read; fetched info is saved locally before it is emitted.
        launch({
            val info = AgentPubRepository.getAboutUsInfo()
            if (info != null) {
                saveAbout(info)
                about.value = info
            }
        },{},{})
    }

    fun checkVersion(){
        launch({
            val info = AgentPubRepository.checkNewVersion()
            if (info!=null){
                // An upgrade raises the update popup; otherwise a toast says the app is current.
                // Null info shows nothing.
                if (info.needUpgrade()){
                    sendPopMsg(PopupManager(PopType.UPDATE,"",info))
                }else{
                    ToastUtils.normal("已经是最新版本")
                }
            }
        },{},{},false)
    }
}
