package com.welsara.agent.acquisition.bean

/**
 * 未激活和虚假激活状态
 */
data class UnFalseActiveStatisticsStatusBean(
    var haveUnActiveStatistics: Boolean? = false,//是否有未激活统计
    var haveFalseActiveStatistics: Boolean? = false//是否有虚假激活统计
)
