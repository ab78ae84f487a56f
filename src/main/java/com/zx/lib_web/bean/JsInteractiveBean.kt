/*
 * Pairs a type string with a loosely typed value map.
 */
package com.zx.lib_web.bean

class JsInteractiveBean {
    var type: String? = ""
    var data: Map<String, Any>? = null

}
