/*
 * Groups twelve integer counts into one value with data-class equality and copy.
 */
package com.welsara.agent.acquisition.bean

data class DimensionStatistics(
    val actCustCnt: Int,
    val bindPosCnt: Int,
    val custCnt: Int,
    val falseActCustCnt: Int,
    val newActiveCustCnt: Int,
    val newBindPosCnt: Int,
    val newTeamCnt: Int,
    val posCnt: Int,
    val unActPosCnt: Int,
    var teamCnt: Int = 0,
    var newFlowCardCnt: Int = 0,
    var newCustCnt: Int = 0
)
