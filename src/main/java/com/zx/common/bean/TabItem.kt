/*
 * Plain mutable holder for one tab's configuration. Every field starts as 0 or an empty string,
 * and only the icon, color, name and time fields also accept null.
 */
package com.zx.common.bean

class TabItem {
    var id: String = ""
    var configType: String = ""
    var serialNumber: Int = 0
    var configUrl: String = ""
    var configStatus: Int = 0
    var configPlatform: String = ""
    var notIconUrl: String? = ""
    var iconUrl: String? = ""
    var notColorValue: String? = ""
    var colorValue: String? = ""
    var tabBarName: String? = ""
    var type: String = ""
    var contentType: String = ""
    var createTime: String? = ""
    var lastUpdateTime: String? = ""
}
