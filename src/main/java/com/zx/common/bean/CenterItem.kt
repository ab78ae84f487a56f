package com.zx.common.bean

/**
 * One entry of the my-tab menu; configStatus 1 shows it, serialNumber orders it within its
 * contentType group.
 */
class CenterItem {
    var centerName: String = ""
    var contentType: String = ""
    /**
     * Defaults to 0, so an item stays hidden until the status is set to 1.
     */
    var configStatus: Int = 0
    var serialNumber: Int = 0
}
