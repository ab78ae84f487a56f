/*
 * Mutable type string plus an untyped map that starts null.
 */
package com.zx.common.bean

class JsInteractiveBean {
    var type: String? = ""
    var otherData: Map<String, Any>? = null
}
