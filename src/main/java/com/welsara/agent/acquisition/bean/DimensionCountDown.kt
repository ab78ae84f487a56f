/*
 * Immutable group of four integer counts, each zero unless supplied.
 */
package com.welsara.agent.acquisition.bean

data class DimensionCountDown(
    val unActPosCnt: Int = 0,
    val falseActAountdown: Int = 0,
    val noActCountdown: Int = 0,
    val falseActCustCnt: Int = 0
)
