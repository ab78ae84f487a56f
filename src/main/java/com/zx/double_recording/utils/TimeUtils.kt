package com.zx.double_recording.utils

import android.text.TextUtils

import java.text.SimpleDateFormat
import java.util.Date

/**
 * SimpleDateFormat is not thread-safe, so calling these shared formatters from several threads at
 * once can give wrong output.
 */
val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
val chineseDateFormat = SimpleDateFormat("yyyy年MM月dd日")

// Falls back to the current date when the input is empty or cannot be parsed
fun toChineseDate(time: String): String {
    var date: Date?
    try {
        date = if (TextUtils.isEmpty(time)) {
            Date()
        } else {
            // For example, "2024-03-05 14:30:00" becomes "2024年03月05日".
            dateTimeFormat.parse(time)
        }
    } catch (e: Exception) {
        date = Date()
    }

    return chineseDateFormat.format(date)
}
