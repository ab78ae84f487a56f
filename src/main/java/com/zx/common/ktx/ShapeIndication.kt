/*
 * Declares an internal Compose indication that holds a mutable radius in dp.
 */
package com.zx.common.ktx

import androidx.compose.foundation.Indication
import androidx.compose.ui.unit.Dp

internal class ShapeIndication(
    var radius: Dp
) : Indication {
}
