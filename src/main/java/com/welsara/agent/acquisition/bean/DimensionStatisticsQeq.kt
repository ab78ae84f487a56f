/*
 * Request parameters for dimension statistics; url defaults to its path, and every other field
 * starts empty.
 */
package com.welsara.agent.acquisition.bean

data class DimensionStatisticsQeq(
    var url: String ="/dimensionStatistics",
    //代理人编号
    var agentNo: String = "",
    var dimensionType: List<String> = emptyList(),
    var endTime: String = "",
    var policyCode: String = "",
    var startTime: String= ""
)
