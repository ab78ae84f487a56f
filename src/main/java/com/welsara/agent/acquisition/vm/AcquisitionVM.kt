/*
 * Backs an acquisition statistics screen, exposing each piece of UI state as a StateFlow.
 * getPolicy loads the agent's enabled modes and the full policy list, then calls switchMode, which
 * builds the policy filter list and calls getData. The tab, policy and mode setters each store an
 * index and then refresh through the same switchMode or getData path. getData turns the current
 * selections into a policy code and runs a chain of repository queries whose results are written
 * into the flows. A null result from any query leaves that flow's previous value in place.
 */
package com.welsara.agent.acquisition.vm

import android.icu.util.Calendar
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.welsara.agent.acquisition.api.AcquisitionRepository
import com.welsara.agent.acquisition.bean.DEBTDataNew
import com.welsara.agent.acquisition.bean.DimensionCountDown
import com.welsara.agent.acquisition.bean.DimensionStatistics
import com.welsara.agent.acquisition.bean.DimensionStatisticsQeq
import com.welsara.agent.acquisition.bean.PolicyRecord
import com.welsara.agent.acquisition.bean.PurchaseBean
import com.zx.common.bean.AgentLoginResult
import com.zx.common.bean.FilterKeyAndValueBean
import com.zx.common.ktx.launch
import com.zx.common.user.getUser
import com.zx.common.vm.BaseViewModel
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AcquisitionVM : BaseViewModel() {

    val dayFormat = SimpleDateFormat("yyyy-MM-dd")
    var policyListAll = MutableStateFlow<List<PolicyRecord>>(arrayListOf())
    var policyList =
        MutableStateFlow<List<FilterKeyAndValueBean>>(mutableListOf(FilterKeyAndValueBean("all", "全部")))
    val data =
        MutableStateFlow(DimensionStatistics(0, 0, 0, 0, 0, 0, 0, 0, 0))
    var tab = MutableStateFlow<ArrayList<String>>(arrayListOf("全部", "本级", "子代", "机构"))
    /**
     * Matches the tab labels by position, since tabIndex indexes this list directly; the fourth
     * entry can only be chosen while tab shows four labels.
     */
    val type = arrayListOf("all", "self", "AGENTCHAIN", "ORGCHAIN");
    val tabIndex = MutableStateFlow(0);
    val policyIndex = MutableStateFlow(0);
    val user = MutableStateFlow<AgentLoginResult?>(null);
    var modeTab = MutableStateFlow<List<String>>(arrayListOf())
    val modeIndex = MutableStateFlow(0);
    val unFalseActiveStatisticsStatus = MutableStateFlow(false)
    val countDown = MutableStateFlow(DimensionCountDown())
    val purchase = MutableStateFlow(PurchaseBean())
    val newDebt = MutableStateFlow<DEBTDataNew?>(null)

    /**
     * Loads the cached user once; a null result keeps user at null.
     */
    init {
        viewModelScope.launch {
            val result = getUser()
            if (result != null) {
                user.value = result
            }


        }


    }

    fun setIndex(index: Int) {
        tabIndex.value = index
        getData()
    }

    fun setPolicyIndex(index: Int) {
        policyIndex.value = index
        getData()
    }

    /**
     * If the mode lookup returns null, the policy list is never loaded and policyList keeps only
     * its "all" entry.
     */
    fun getPolicy() {
        launch({
            val result = AcquisitionRepository.findAgentPolicyMode() ?: return@launch
            result.let {
                modeTab.value = arrayListOf()
                val list = ArrayList<String>()
                // Profit is always added before cost, so when both modes are enabled index 0 is
                // profit, matching switchModeIndex.
                if (it.profitMode) {
                    list.add("小星星")
                }
                if (it.costMode) {
                    list.add("聚摘星")
                }
                modeTab.value = list
            }
            val page = AcquisitionRepository.transPolicySortList()
            if (page != null) {
                policyListAll.value = page.records
                // Always rebuilds the filter with PROFIT after loading, whatever modeIndex
                // currently holds.
                switchMode("PROFIT")
            }
        }, loading = loading)
    }

    /**
     * Index 0 maps to PROFIT and any other index to COST; with fewer than two modes switchMode
     * ignores the value anyway.
     */
    fun switchModeIndex(index: Int) {
        modeIndex.value = index
        switchMode(if (index == 0) "PROFIT" else "COST")
    }

    fun switchMode(mode: String) {
        val list = mutableListOf(FilterKeyAndValueBean("all", "全部"))
        // Resets to "all" because the rebuilt list may be shorter, and an old index could point
        // past its end in getData.
        policyIndex.value = 0
        policyListAll.value.forEach {
            // Filtering by mode only happens when both modes exist; with one or no mode, every
            // loaded policy is listed.
            if (modeTab.value.size == 2) {
                if (it.policyModel == mode) {
                    list.add(FilterKeyAndValueBean(it.policyCode, it.policyName))
                }

            } else {
                list.add(FilterKeyAndValueBean(it.policyCode, it.policyName))
            }
        }
        policyList.value = list
        getData()
    }

    fun getData() {
        launch({
            val result = getUser() ?: return@launch
            // Index 0 is the synthetic "all" entry, so the codes of every other entry are joined
            // instead; entries all, A, B give "A,B", and a list with only "all" gives an empty
            // string.
            val policyCode = if (policyIndex.value == 0) {

                val builder = StringBuilder()
                val lastIndex = policyList.value.size - 1
                for ((index, value) in policyList.value.withIndex()) {
                    if (index == 0) {
                        continue
                    }
                    builder.append(value.code)
                    if (index != lastIndex) {
                        builder.append(",")
                    }
                }
                builder.toString()
            } else {
                policyList.value[policyIndex.value].code
            }


            // Statistics cover one day, yesterday, with start and end set to the same date.
            val cal: Calendar = Calendar.getInstance()
            cal.add(Calendar.DATE, -1)
            val qeq = DimensionStatisticsQeq().apply {
                agentNo = result.agentNo
                dimensionType = listOf(type[tabIndex.value])
                startTime = dayFormat.format(cal.getTime())
                endTime = dayFormat.format(cal.getTime())
                this.policyCode = policyCode
            };
            val statistics = AcquisitionRepository.dimensionStatistics(qeq)
            if (statistics != null) {
                data.value = statistics
            }
            // Purchase data is queried for today's date, unlike the statistics above.
            AcquisitionRepository.procurePosData(
                result.agentNo,
                policyCode,
                "",
                dayFormat.format(Date())
            )?.let {
                purchase.value = it
            }
            // Labels depend on the user's expandWay, but tabIndex is not clamped, so a stored
            // index of 3 survives a switch to three labels.
            tab.value = if (result.expandWay == "ORG") {
                arrayListOf("全部", "本级", "子代", "机构")
            } else {
                arrayListOf("全部", "本级", "子代")
            }
            // Debt is only fetched for the first two tabs; on other tabs newDebt keeps whatever
            // was loaded before.
            if (tabIndex.value == 1 || tabIndex.value == 0) {
                AcquisitionRepository.newDebt(policyCode)?.let {
                    newDebt.value = it
                }
            }
            AcquisitionRepository.countDown(result.agentNo, policyCode)?.let {
                countDown.value = it
            }
            AcquisitionRepository.queryUnFalseActiveStatisticsStatus()?.let {
                unFalseActiveStatisticsStatus.value = it
                LogUtils.d("queryUnFalseActiveStatisticsStatus",unFalseActiveStatisticsStatus.value)
            }
        }, loading = loading)
    }


}
