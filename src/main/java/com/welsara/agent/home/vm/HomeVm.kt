/*
 * Backs the home screen with state flows the UI observes: banners, notice and pending-check
 * counts, the visibility flag, feature icons, today's earnings, the user, policies and the AI chat
 * URL. Construction fires one-time requests (version check, permission popup, top switches, AI
 * config), while initData loads the user, icons, banners, earnings and notice count. Each request
 * goes through launch and writes its result into its own flow, so a failed or null response leaves
 * the previous value in place. Icon entries are filtered by the stored user and policy mode before
 * publishing.
 */
package com.welsara.agent.home.vm

import android.text.TextUtils
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.viewModelScope
import com.welsara.agent.home.api.HomeRepository
import com.welsara.agent.home.bean.AppFunctionControlBean
import com.welsara.agent.home.bean.BannerInfo
import com.welsara.agent.home.bean.CostMode
import com.welsara.agent.home.bean.PolicyItem
import com.welsara.agent.home.bean.TodayEarning
import com.zx.common.tansVisible
import com.zx.common.bean.AgentLoginResult
import com.zx.common.ktx.launch
import com.zx.common.repository.AgentPubRepository
import com.zx.common.user.getUser
import com.zx.common.user.setUser
import com.zx.common.utils.OnlineAccountUtils
import com.zx.common.vm.BaseViewModel
import com.zx.permission_interception.PopType
import com.zx.permission_interception.PopupManager
import com.zx.permission_interception.sendPopMsg
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HomeVm : BaseViewModel() {
    val bannerList = MutableStateFlow<List<BannerInfo>>(emptyList())
    val hasNews = MutableStateFlow(0)
    val checkNum = MutableStateFlow(0)


    var creditCardSwitch = MutableStateFlow<Boolean>(false)
    var terminalMallSwitch = MutableStateFlow<Boolean>(false)

    val iconList = MutableStateFlow<List<AppFunctionControlBean>>(emptyList())


    /**
     * Six "0" strings so the UI shows zeros until the first earnings response arrives.
     */
    val statistic = MutableStateFlow<TodayEarning>(
        TodayEarning(
            "0",
            "0",
            "0",
            "0",
            "0",
            "0"
        )
    )
    val eyes = MutableStateFlow<Boolean>(false)
    /**
     * Copies the shared tansVisible value, so it must be called again whenever that value changes
     * elsewhere.
     */
    fun setEyes() {
        eyes.value = tansVisible
    }

    var user = MutableStateFlow<AgentLoginResult?>(null)
    val policyList = MutableStateFlow<List<PolicyItem>>(ArrayList())

    val aiUrl = MutableStateFlow<String?>(null)


    /**
     * Runs once per ViewModel; none of the initData loads happen here, so the screen must call
     * initData itself.
     */
    init {
        getUpdate()
        setEyes()
        getPup()
        getTopCreditCardAndMall()
        getAI()
    }

    private fun getAI() {
        launch({
            HomeRepository.queryAppFlowChatConfig()?.let {
                aiUrl.value = it
            }
        })
    }

    fun initData() {
        viewModelScope.launch {
            getUser()?.let {
                user.value = it
            }
        }
        getHome()
        getStatistic()
        getNoticeNum()
        getUserInfo()
    }

    /**
     * Only agentName and phoneNo from the server are merged into the stored user, which is then
     * saved with setUser; if no user is stored, nothing changes.
     */
    fun getUserInfo() {
        launch({
            AgentPubRepository.getUserInfo()?.let { info ->
                getUser()?.let { stored ->
                    stored.agentName = info.agentName
                    stored.phoneNo = info.phoneNo
                    user.value = stored
                    setUser(stored)
                }
            }
        })
    }


    private fun getPup() {
        launch({
            checkAgentPermission(true) { }
        })
    }

    /**
     * back runs only once the policy mode has loaded. If both profit and cost modes are on, the
     * policy list must also load, or back is skipped. For example, profitMode true and costMode
     * false calls back without fetching policies.
     */
    fun getMode(back: (CostMode) -> Unit) {
        launch({
            val rs = HomeRepository.findAgentPolicyMode() ?: return@launch
            if (rs.profitMode && rs.costMode) {
                HomeRepository.getPolicyList()?.let { policyList.value = it } ?: return@launch
            }
            back(rs)
        }, { }, { }, false)
    }


    private fun getUpdate() {
        launch({
            val update = AgentPubRepository.checkNewVersion() ?: return@launch
            // A popup is queued only when needUpgrade is true; a null check result ends silently.
            if (update.needUpgrade()) {
                sendPopMsg(PopupManager(PopType.UPDATE, "", update))
            }
        }, { }, { }, false)
    }


    fun getStatistic(flag: Boolean = false) {
        launch({
            HomeRepository.gettoDayEarnings()?.let {
                statistic.value = it
            }
        }, { }, { }, loading = loading)
    }

    private fun getHome() {
        launch({
            // FIRST and SECOND are joined with missing groups treated as empty; a null response
            // leaves iconList unchanged.
            var fList = HomeRepository.funcControl() ?: return@launch
            var list = (fList.FIRST.orEmpty() + fList.SECOND.orEmpty())

            // Hide function entries depending on the agent's expansion way and policy mode
            getUser()?.let {
                // ORG agents lose TZRYC; others lose JGGL, and also TZRYC when getExpanderStatus
                // is exactly true. Without a stored user no entry is removed.
                if (it.expandWay == "ORG") {
                    list = list.filter { it.functionType != "TZRYC" }.toMutableStateList()
                } else {
                    list = list.filter { it.functionType != "JGGL" }.toMutableStateList()
                    if (HomeRepository.getExpanderStatus() == true) {
                        list = list.filter { it.functionType != "TZRYC" }.toMutableStateList()
                    }
                }
            }

            HomeRepository.findAgentPolicyMode()?.let {
                // FXGL is hidden only for profit mode without cost mode.
                if (it.profitMode && !it.costMode) {
                    list = list.filter {
                        it.functionType != "FXGL"
                    }.toMutableStateList()
                }
            }
            // Checked after filtering, so the pending count is fetched only if a DBSX icon will be
            // shown.
            if (list.any { it.functionType == "DBSX" }) {
                loadCheckNum()
            }
            iconList.value = list
        }, { }, { })
        launch({
            // TextUtils.isEmpty also catches null, so banners without data are dropped.
            HomeRepository.banner()?.let { list ->
                bannerList.value = list.filter { !TextUtils.isEmpty(it.data) }
            }
        })
    }

    fun getNoticeNum() {
        launch({
            HomeRepository.countByType("NOTICE")?.let {
                hasNews.value = it.count
            }
        })
    }

    private fun loadCheckNum() {
        launch({
            HomeRepository.countByType("WAIT_CHECKING")?.let {
                checkNum.value = it.count
            }
        })
    }


    private fun getTopCreditCardAndMall() {
        launch({
            // Both switches always take the same value.
            val isSwitchOn = OnlineAccountUtils.checkNotOnlineAccount()
            creditCardSwitch.value = isSwitchOn
            terminalMallSwitch.value = isSwitchOn
        })
    }


}
