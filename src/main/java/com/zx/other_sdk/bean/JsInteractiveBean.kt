package com.zx.other_sdk.bean

//js call android孔参数的实体
class JsInteractiveBean {
    /**
     * Defaults to an empty string rather than null, so callers can compare it without a null
     * check.
     */
    var type: String = ""
    var otherData:Map<String,Any>? = null
}
