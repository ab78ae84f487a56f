/*
 * Holds one shared mutable flow flag for app loading, false initially.
 */
package com.zx.dialog_progress

import kotlinx.coroutines.flow.MutableStateFlow

object ProgressConstant {
    var appLoading = MutableStateFlow(false)

}
