/*
 * Extension functions that turn numeric strings into display text, either trimming trailing
 * fractional zeros or fixing the scale through BigDecimal with half-up rounding or truncation.
 * Empty input yields a zero string, and the BigDecimal-based functions throw on non-numeric text.
 */
package com.zx.common.utils

import java.math.BigDecimal
import java.text.DecimalFormat

fun String.noZero(): String {
    if (this.isEmpty()) return "0"
    var result = this
    // Only strings with a dot after the first character are trimmed, so "12.500" gives "12.5" and
    // "3.000" gives "3", while "100" and ".50" are returned unchanged.
    if (this.indexOf('.') > 0) {
        // 正则表达
        result = this.replace("0+?$".toRegex(), "")// 去掉多余的0
        result = result.replace("[.]$".toRegex(), "")// 如最后一位是.则去掉
    }
    return result
}
fun String.noZeroEnd(decimal : Int = 2): String {
    if (this.isEmpty()) return when (decimal){
        0 ->  "0"
        1 ->  "0.0"
        2 ->  "0.00"
        else -> BigDecimal.ZERO.setScale(decimal).toPlainString()
    }
    // Half-up rounds away from zero, so "2.345" gives "2.35" and "-2.345" gives "-2.35".
    return BigDecimal(this).setScale(decimal,BigDecimal.ROUND_HALF_UP).toPlainString()
}

fun String.formatPriceTwoDown(): String {
    // Truncates toward zero before formatting, so "9.999" gives "9.99"; the pattern then drops
    // trailing zeros, so "5.10" gives "5.1", and keeps one integer digit, so "0.5" gives "0.5".
    val bg: BigDecimal = BigDecimal(this).setScale(2, BigDecimal.ROUND_DOWN)
    return DecimalFormat("#########0.##########").format(bg)
}

/**
 * Same steps and results as noZeroEnd.
 */
fun String.noZeroEnd2(decimal : Int = 2): String {
    if (this.isEmpty()) return when (decimal){
        0 ->  "0"
        1 ->  "0.0"
        2 ->  "0.00"
        else -> BigDecimal.ZERO.setScale(decimal).toPlainString()
    }
    return BigDecimal(this).setScale(decimal,BigDecimal.ROUND_HALF_UP).toPlainString()
}
