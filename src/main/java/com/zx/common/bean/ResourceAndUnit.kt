/*
 * Holds an optional ResourceItem and a UnitItem list that starts empty.
 */
package com.zx.common.bean

class ResourceAndUnit {
    var resource: ResourceItem? = null
    var unitList: MutableList<UnitItem>? = mutableListOf()
}
