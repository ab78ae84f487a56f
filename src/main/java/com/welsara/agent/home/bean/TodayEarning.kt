/*
 * Transaction and income amounts for today, yesterday and the current month, kept as nullable
 * strings.
 */
package com.welsara.agent.home.bean

data class TodayEarning(
    var todayTransAmt: String?,
    var yesterdayTransAmt: String?,
    var currMonTransAmt: String?,
    var todayIncomeAmt: String?,
    var yesterdayIncomeAmt: String?,
    val currMonIncomeAmt: String?
)
