/*
 * Ranking row for an agent and period, with every field nullable and numbers held as strings.
 */
package com.welsara.agent.acquisition.bean

data class RankItem(
    var actCustCnt: String?,//激活量
    val agentNo: String?,
    var periodId: String?,
    val transAmt: String?,//交易量
    val agentName: String?//代理人名称
)
