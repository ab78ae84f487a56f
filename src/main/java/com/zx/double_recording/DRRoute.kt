/*
 * Names the preview and signing screens' route strings as a closed set.
 */
package com.zx.double_recording

sealed class DRRoute(val route: String) {
    data object Preview : DRRoute("double_record/preview")
    data object Sign : DRRoute("double_record/sign")
}
