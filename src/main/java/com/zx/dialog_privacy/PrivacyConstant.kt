/*
 * Holds two string keys labelling the service and policy types.
 */
package com.zx.dialog_privacy

class PrivacyConstant {
    companion object {
        const val TYPE_SERVICE = "serviceType"
        const val TYPE_POLICY = "policyType"
    }
}
