/*
 * Composition local for BrandData, and reading it without a provider throws "BrandData error".
 */
package com.zx.common.vm

import androidx.compose.runtime.compositionLocalOf

import com.zx.common.bean.BrandData

val brandDataLocal = compositionLocalOf<BrandData> { error("BrandData error") }
