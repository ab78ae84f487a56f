/*
 * Holds a sub-agent's authentication data as a Serializable tree. The top level carries image
 * URLs, legal-person and identity fields, plus a nested AgentBean and SettleInfoBean, which also
 * implement Serializable. Apart from two read-only flags derived on AgentBean, every member is a
 * plain property. Properties declared in class bodies, such as identityNo, phoneNo and
 * bankAccountNo, are not constructor parameters and can only be set after construction.
 */
package com.zx.common.bean

import java.io.Serializable

class SubAgentAuthInfo(
    var agentBean: AgentBean? = null,
    var backCardUrl: String? = null,
    var idCaedRsUrl: String? = null,
    var idCaedWsUrl: String? = null,
    var identityExpData: String? = null,
    var legalPerson: String? = null,
    var settleInfoBean: SettleInfoBean? = null
) : Serializable {

    /**
     * This is separate from SettleInfoBean.identityNo, and nothing here copies one into the other.
     */
    var identityNo: String? = null

    /**
     * status is the only constructor parameter without a default, so every construction must
     * supply it.
     */
    class AgentBean(
        var address: String? = null,
        var agentName: String? = null,
        var agentNo: String? = null,
        var agentNoDm: String? = null,
        var businessArea: String? = null,
        var chain: String? = null,
        var commitCustStatus: String? = null,
        var createTime: String? = null,
        var creator: String? = null,
        var email: String? = null,
        var expandWay: String? = null,
        var firstLetter: String? = null,
        var id: Int = 0,
        var infoPerfection: String? = null,
        var invoiceWay: String? = null,
        var levels: Int = 0,
        var linkman: String? = null,
        var openTime: String? = null,
        var optimistic: Int = 0,
        var organCode: String? = null,
        var organName: String? = null,
        var parentNo: String? = null,
        var password: String? = null,
        var profitSettleType: String? = null,
        var salesNo: String? = null,
        var source: String? = null,
        var status: Boolean,
        var username: String? = null,
        var promptMsg: String? = null,
        var backSwitch: String? = null,
        var policyType: String? = null

    ) : Serializable {
        var phoneNo: String? = null
        var linkphone: String? = null

        /**
         * This returns status unchanged, so it is true exactly when status is true.
         */
        val isConfigStatus: Boolean
            get() = status


        /**
         * This is false when policyType is null. Otherwise the value must match "ELESIGNPOS"
         * case-sensitively, so "elesignpos" gives false.
         */
        val isElectricitySign: Boolean
            get() = policyType != null &&
                    policyType.equals("ELESIGNPOS", ignoreCase = false)


    }

    /**
     * fileMap has no default, so every construction must pass it, even if only as null.
     */
    class SettleInfoBean(
        val id: String = "",
        var cardType: String? = null,
        var agentLevel: Int = 0,
        var agentName: String? = null,
        var agentNo: String? = null,
        var alliedBankCode: String? = null,
        var alliedBankName: String? = null,
        var areaCode: String? = null,
        var areaName: String? = null,
        var bankAccountName: String? = null,
        var bankCode: String? = null,
        var bankName: String? = null,
        val name: String? = "",
        var identityExpData: String? = null,
        var provinceCode: String? = null,
        val check: String = "false",
        var fileMap: FileMap?,
        val examineStatus: String = "",
        val tip: String? = "",
        val legalPerson: String? = "",
        val bankIconUrl: String? = ""
    ) : Serializable {
        /**
         * idNo is non-null and starts empty, unlike identityNo below, which starts as null.
         */
        var idNo: String = ""
        var identityNo: String? = null
        var prePhone: String? = null
        var bankAccountNo: String? = null
    }

}
