/*
 * Plain mutable holder of a unit key, value and name, whose strings start empty and whose
 * configStatus starts at 0.
 */
package com.zx.common.bean

class UnitItem {
    var unitKey: String? = ""
    var unitValue: String? = ""
    var unitName: String? = ""
    var configStatus: Int = 0
}
