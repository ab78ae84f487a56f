/*
 * Home page entry; getHomeDes keeps configStatus 1 and sorts by serialNumber.
 */
package com.zx.common.bean

class HomeItem {
    var configStatus: Int = 0
    var serialNumber: Int = 0
    var homePageKey: String = ""
    var homePageName: String = ""
}
