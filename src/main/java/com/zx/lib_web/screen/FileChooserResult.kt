/*
 * Completes a pending file-chooser request from the page: a chosen path becomes a single file Uri,
 * a null path answers with null, and the view model's stored callback is then cleared.
 */
package com.zx.lib_web.screen

import android.net.Uri
import android.webkit.ValueCallback
import androidx.compose.runtime.State
import com.blankj.utilcode.util.UriUtils
import com.zx.lib_web.vm.WebVM
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * 选择文件回调
 */
class FileChooserResult(
    private val path: String?,
    private val model: WebVM,
    private val valueCallback: State<ValueCallback<Array<Uri>>?>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (path == null) {
            valueCallback.value?.onReceiveValue(null)
        } else {
            valueCallback.value?.onReceiveValue(arrayOf(UriUtils.file2Uri(File(path))))
        }
        // Cleared so the same request is not answered again.
        model.valueCallback.value = null
    }
}
