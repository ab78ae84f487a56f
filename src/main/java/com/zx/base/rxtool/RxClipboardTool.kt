package com.zx.base.rxtool

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object RxClipboardTool {
    /** Puts text on the system clipboard as plain text. */
    @JvmStatic
    fun copyText(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
