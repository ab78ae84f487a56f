/*
 * Two mutable, non-null strings, both defaulting to empty.
 */
package com.zx.common.bean

class ResourceItem {
    //资源key
    var staticResourceName: String = ""

    //模块标识
    var moduleKey: String = ""
}
