/*
 * Wraps the home screen's backend endpoints as suspending calls. Each method builds one RxHttp
 * request, awaits the response and parses its data into the given bean type. The methods share no
 * state, and their calls may come in any order; only the earnings call reads the current user.
 */
package com.welsara.agent.home.api

import com.google.gson.JsonObject
import com.welsara.agent.home.bean.BannerInfo
import com.welsara.agent.home.bean.CostMode
import com.welsara.agent.home.bean.FunctionControl
import com.welsara.agent.home.bean.MsgCount
import com.welsara.agent.home.bean.PolicyItem
import com.welsara.agent.home.bean.TodayEarning
import com.zx.common.user.getUser
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.toAwaitResponse

object HomeRepository {
    /**
     * Always asks for page 1; type defaults to HOMEPAGE.
     */
    suspend fun banner(type: String = "HOMEPAGE"): List<BannerInfo> {
        return RxHttp.postForm("pub/appBanner/findByPageAll")
            .addAll(LinkedHashMap<String, Any>().apply {
                put("currentPage", 1)
                put("type", type)
            })
            .toAwaitResponse<List<BannerInfo>>().await()
    }

    suspend fun funcControl(): FunctionControl {
        return RxHttp.postJson("pub/appFunctionControl/controlFunction")
            .add("flag", "ON")
            .toAwaitResponse<FunctionControl>()
            .await()
    }

    /**
     * agentNo comes from the logged-in user and is null when there is none; this call alone raises
     * all three timeouts to 10000 ms.
     */
    suspend fun gettoDayEarnings(): TodayEarning {
         val infoParam = JsonObject().apply {
             addProperty("url", "/homePage")
             addProperty("agentNo", getUser()?.agentNo)
         }
         return RxHttp.postJson("bi/trans")
             .addAll(infoParam)
             .connectTimeout(10000)
             .readTimeout(10000)
             .writeTimeout(10000)
             .toAwaitResponse<TodayEarning>()
             .await()

    }

    suspend fun findAgentPolicyMode(): CostMode {

        return RxHttp.get("agent/agent/findAgentPolicyMode")
            .toAwaitResponse<CostMode>()
            .await()

    }

    suspend fun getExpanderStatus(): Boolean {
        // Sends an empty JSON object as the body, with no fields.
        return RxHttp.postJson("agent/agentInfo/getExpanderStatus")
            .addAll(JsonObject())
            .toAwaitResponse<Boolean>()
            .await()

    }

    suspend fun getPolicyList(): List<PolicyItem> {
        // Parsed as MutableList and returned through the read-only List type.
        return RxHttp.get("agent/terminal/getPolicy")
            .toAwaitResponse<MutableList<PolicyItem>>()
            .await()

    }


    suspend fun countByType(type: String = "WAIT_CHECKING"): MsgCount {
        // countType defaults to WAIT_CHECKING.
        return RxHttp.postForm("agent/noticeStatistics/countByType")
            .add("countType", type)
            .toAwaitResponse<MsgCount>()
            .await()
    }

    suspend fun queryAppFlowChatConfig(): String {

        return RxHttp.get("pub/brandConfig/queryAppFlowChatConfig")
            .toAwaitResponse<String>()
            .await()

    }

}
