/*
 * Holds the state of the "my" profile screen as state flows that the UI observes: the user, wallet
 * balance, invoice and expander flags, service phone, real-name info, upgrade flag and level tabs.
 * Creating the view model runs getData, which shows locally cached user and about data first and
 * then starts separate remote requests that each overwrite their own flow when they return.
 * getBalance and getUserInfo are not called here and must be triggered by the caller.
 */
package com.welsara.agent.my.vm

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewModelScope
import com.welsara.agent.my.R
import com.welsara.agent.my.api.MyRepository
import com.welsara.agent.my.bean.AuthLetterInfo
import com.welsara.agent.my.bean.CostLevel
import com.welsara.agent.my.bean.MyBalance
import com.zx.common.bean.AgentLoginResult
import com.zx.common.ktx.launch
import com.zx.common.repository.AgentPubRepository
import com.zx.common.user.getAbout
import com.zx.common.user.getUser
import com.zx.common.user.saveAbout
import com.zx.common.user.setUser
import com.zx.common.utils.OnlineAccountUtils
import com.zx.common.vm.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MyVM : BaseViewModel() {
    //会员卡
    val user = MutableStateFlow<AgentLoginResult?>(null)

    //钱包卡
    val balance = MutableStateFlow(MyBalance("0.00", "0.00", "", "0.00"))

    //开票
    val show = MutableStateFlow(false)

    //服务与帮助
    val serviceNum = MutableStateFlow("")

    //扩展页展示状态
    val showExpander = MutableStateFlow(false)

    //扩展页(成本)
    val costLevel = MutableStateFlow<CostLevel?>(null)

    //实名信息
    val authLetterInfo = MutableStateFlow<AuthLetterInfo?>(null)

    //是否显示升级功能
    val showUpgradeFunc = MutableStateFlow(false)

    /**
     * Level cards built by getBalance; the whole list is replaced on each load, never edited in
     * place.
     */
    var tab = MutableStateFlow<List<LevelType>>(mutableListOf())

    var tabIndex = MutableStateFlow(0)
    fun setIndex(index: Int) {
        tabIndex.value = index
    }

    init {
        getData()
    }

    fun getData() {
        // Reads the local store first so cached values appear before any network result. The
        // remote about request below can later replace serviceNum.
        viewModelScope.launch {
            getUser()?.let { user.value = it }
            getAbout()?.let { serviceNum.value = it.linePhone ?: "" }
        }
        ////是否可以进入开票页面
        launch({
            MyRepository.showInvoice()?.let {
                // The stored flag is the inverse of the returned value. A null result leaves show
                // at its previous value.
                show.value = !it
            }
        }, {}, {})
        ////获取关于我们
        launch({
            // Saves the fresh about info so later getAbout reads return it. A null linePhone
            // becomes an empty string.
            AgentPubRepository.getAboutUsInfo()?.apply {
                saveAbout(this)
                serviceNum.value = linePhone ?: ""
            }
        })
        ////扩展页
        launch({
            MyRepository.getExpanderStatus()?.let {
                // Also inverted, so a true result hides the expander.
                showExpander.value = !it
            }
        })
        launch({
            showUpgradeFunc.value = OnlineAccountUtils.checkNotOnlineAccount()
        })
        ////实名信息
        launch({
            MyRepository.getAuthLetterInfo()?.let { authLetterInfo.value = it }
        })

    }

    ////刷新本地用户的名称与手机号
    fun getUserInfo() {
        launch({
            // A null response ends the request and leaves the cached user untouched.
            val info = AgentPubRepository.getUserInfo() ?: return@launch
            // Runs only when a cached user exists. It changes that object in place, then publishes
            // and persists it.
            getUser()?.apply {
                agentName = info.agentName
                phoneNo = info.phoneNo
                user.value = this@apply
                setUser(this@apply)
            }
        })
    }

    fun getBalance() {

        launch({
            MyRepository.totalAccBal()?.let {
                balance.value = it
            }
        })
        launch({
            MyRepository.findAgentPolicyMode()?.let {
                // Cards are added in a fixed order: profit (1), cashback (2), cost (3). Each card
                // appears only when its mode is on and its request returns non-null, and a missing
                // end time shows "--". For example, with profitMode true, costMode false and a
                // null cashback result, the list holds only the profit card.
                val levelTypeList = mutableListOf<LevelType>()
                //分润等级与返现等级
                if (it.profitMode) {
                    MyRepository.findOptimalAgentProfitInfo()?.let {
                        levelTypeList.add(
                            LevelType(
                                "分润等级", Color(0xFF00C9AF),
                                it.costLevel ?: "",
                                it.gradeEndTime ?: "--",
                                R.mipmap.my_level_bg1,
                                Color(0xFF00DBBE),
                                1
                            )
                        )
                    }
                    MyRepository.findOptimalAgentCostInfo4Cashback()?.let {
                        levelTypeList.add(
                            LevelType(
                                "返现等级", Color(0xFFF24A4A),
                                it.gradeName ?: "",
                                it.gradeEndTime ?: "--",
                                R.mipmap.my_level_bg2,
                                Color(0xFFFF5858),
                                2
                            )
                        )
                    }
                }
                //成本等级
                if (it.costMode) {
                    MyRepository.findOptimalAgentCostInfo()?.let {
                        levelTypeList.add(
                            LevelType(
                                "成本等级", Color(0xFF7C68FF),
                                it.costLevel ?: "",
                                it.gradeEndTime ?: "--",
                                R.mipmap.my_level_bg,
                                Color(0xFF7C68FF),
                                3
                            )
                        )
                    }
                }
                // Published even when empty; tabIndex is not reset here.
                tab.value = levelTypeList
            }
        })
    }

}
