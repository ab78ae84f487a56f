/*
 * ViewModelProvider factory that always builds a BrandTypeVM with its color scheme, ignoring
 * modelClass and casting unchecked to T.
 */
package com.zx.common.vm

import androidx.compose.material3.ColorScheme
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BrandTypeModelFactory(var colorScheme: ColorScheme) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BrandTypeVM(colorScheme) as T
    }
}
