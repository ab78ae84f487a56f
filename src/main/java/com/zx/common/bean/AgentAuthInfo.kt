package com.zx.common.bean

import java.io.Serializable

/**
 *  @ Description:  服务商认证info
 */

class AgentAuthInfo(
    var agentBean: SubAgentAuthInfo.AgentBean? = null,
    var backCardUrl: String? = "",
    var idCaedRsUrl: String? = "",
    var idCaedWsUrl: String? = "",
    var identityExpData: String? = "",
    var identityNo: String? = "",
    var legalPerson: String? = "",
    var settleInfoBean: SubAgentAuthInfo.SettleInfoBean? = null,
    var businessStatus: String? = ""
) :Serializable{}
