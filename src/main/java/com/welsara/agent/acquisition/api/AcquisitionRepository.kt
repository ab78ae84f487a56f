/*
 * Exposes the acquisition backend calls as suspend functions built on RxHttp. Each one builds a
 * GET or JSON POST, awaits the response, and returns it parsed into the requested bean type.
 * Several POSTs share a gateway path such as bi/developCustomer, bi/agentQuery or bi/common and
 * pick the backend operation with a "url" field in the JSON body. dimensionStatistics instead
 * serializes its whole request object with Gson. Seven calls set 10,000 ms connect, read and write
 * timeouts, either through the private addTime helper or inline. getPolicyList,
 * transPolicySortList, queryUnFalseActiveStatisticsStatus and findAgentPolicyMode set none. The
 * two debt queries send an empty policyCode when the caller passes "all".
 */
package com.welsara.agent.acquisition.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welsara.agent.acquisition.bean.CostMode
import com.welsara.agent.acquisition.bean.DEBTData
import com.welsara.agent.acquisition.bean.DEBTDataNew
import com.welsara.agent.acquisition.bean.DimensionCountDown
import com.welsara.agent.acquisition.bean.DimensionStatistics
import com.welsara.agent.acquisition.bean.DimensionStatisticsQeq
import com.welsara.agent.acquisition.bean.Page
import com.welsara.agent.acquisition.bean.PolicyItem
import com.welsara.agent.acquisition.bean.PurchaseBean
import com.welsara.agent.acquisition.bean.RankItem
import rxhttp.toAwaitResponse as toAwait
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpJsonParam

/**
 * @Description: 网络仓库库类
 */
object AcquisitionRepository {
    /**
     * 补充网络请求配置
     */
    private fun RxHttpJsonParam.addTime(): RxHttpJsonParam =
        connectTimeout(10_000)
            .readTimeout(10_000)
            .writeTimeout(10_000)

    /**
     * 通过大V或大会赠送客户收集
     */
    suspend fun dimensionStatistics(req: DimensionStatisticsQeq) =
        RxHttp.postJson("bi/developCustomer")
            .addTime()
            .addAll(Gson().toJson(req))
            .toAwait<DimensionStatistics>()
            .await()


    /**
     * 收集的政策列表
     */
    suspend fun getPolicyList() = RxHttp.get("agent/terminal/getPolicy")
            .toAwait<MutableList<PolicyItem>>()
            .await()

    /**
     * 政策列表
     */
    suspend fun transPolicySortList() = RxHttp.postJson("bi/common")
        .addAll(JsonObject().apply {
            // The body holds nothing but this selector, so the request is
            // {"url":"/transPolicySortList"} and the reply is read as a single Page.
            addProperty("url", "/transPolicySortList")
        }).toAwait<Page>()
        .await()

    /**
     * 业绩分析
     */
    suspend fun procurePosData(agentNo: String, policyCode: String, startTime: String, endTime: String) =
        RxHttp.postJson("bi/agentQuery")
            .addTime()
            .addAll(JsonObject().apply {
                // The JSON body is keyed by field name, so the order of these lines does not
                // matter. startTime and endTime are sent exactly as the strings passed in, with no
                // formatting or checking here.
                addProperty("url", "/achievementStatistics/procurePosData")
                addProperty("agentNo", agentNo)
                addProperty("policyCode", policyCode)
                addProperty("endTime", endTime)
                addProperty("startTime", startTime)
            })
            .toAwait<PurchaseBean>()
            .await()

    /**
     * 排行榜统计
     */
    suspend fun topList(agentNo: String, policyCode: String, topic: String) =
        RxHttp.postJson("bi/developCustomer")
            .addTime()
            .addAll(JsonObject().apply {
                // This uses the same bi/developCustomer gateway as dimensionStatistics and
                // countDown. Only this url value tells the operations apart, and topic is
                // forwarded unchanged.
                addProperty("url", "/topList")
                addProperty("agentNo", agentNo)
                addProperty("policyCode", policyCode)
                addProperty("topic", topic)
            }).toAwait<List<RankItem>>()
            .await()

    /**
     * 倒计时
     */
    suspend fun  countDown(agentNo: String, policyCode: String) =
        RxHttp.postJson("bi/developCustomer")
            .addTime()
            .addAll(JsonObject().apply {
                // The countdown body carries only agentNo and policyCode. Unlike debt and newDebt,
                // a policyCode of "all" is sent as it is rather than mapped to an empty string.
                addProperty("url", "/countdown")
                addProperty("agentNo", agentNo)
                addProperty("policyCode", policyCode)
            }).toAwait<DimensionCountDown>()
            .await()

    /**
     * 终端扣款
     */
    suspend fun debt(policyCode: String) =
        RxHttp.get("agent/app/agentDeductionPlan/queryAppDebtRemainderStatistics")
            .add("policyCode", if (policyCode == "all") "" else policyCode)
            .connectTimeout(10 * 1000)
            .readTimeout(10 * 1000)
            .writeTimeout(10 * 1000)
            .toAwait<DEBTData>()
            .await()

    /**
     * 终端扣款
     */
    suspend fun newDebt(policyCode: String) =
        RxHttp.get("plan/agentChainStat/queryAppRemainderStat")
            .add("policyCode", if (policyCode == "all") "" else policyCode)
            .connectTimeout(10 * 1000)
            .readTimeout(10 * 1000)
            .writeTimeout(10 * 1000)
            .toAwait<DEBTDataNew>()
            .await()

    /**
     * 是否展示隐性链接
     */
    suspend fun isHidLink() =
        RxHttp.get("plan/agentChainStat/queryChainDisplay")
            .connectTimeout(10 * 1000)
            .readTimeout(10 * 1000)
            .writeTimeout(10 * 1000)
            .toAwait<Boolean>()
            .await()

    /**
     * 是否存在未激活或假激活
     */
    suspend fun queryUnFalseActiveStatisticsStatus() =
        RxHttp.get("app/UnActiveFalseActive/existUnActiveOrFalseActive")
            .toAwait<Boolean>()
            .await()

    /**
     * 查询代理商费率方案
     */
    suspend fun findAgentPolicyMode() = RxHttp.get("agent/agent/findAgentPolicyMode")
        .toAwait<CostMode>().await()
}
