/*
 * Builds ImageCodeVM for ViewModelProvider, handing it the caller's loading flow.
 */
package com.zx.graph_code_dialog.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableStateFlow

class ImageCodeModelFactory(var loading: MutableStateFlow<Boolean>):ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so every request yields ImageCodeVM.
        return ImageCodeVM(loading) as T
    }
}
