package com.zx.common.widget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import cn.bertsir.zbar.QrManager
import com.zx.lib_web.utils.QRManager

object Nav {
    /** Opens an activity of this app; from a non-activity context it gets a task of its own. */
    fun startAct(context: Context, cls: Class<*>) {
        val intent = Intent(context, cls)
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added only for that case.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

/**
 * The search bar's scan screen: runs the QR scanner and ends with the text read as its result
 * (extra RESULT), or with no result when the scanner is left without a code.
 */
class ScanActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the scanner was already started, so starting it again would open a
        // second scan.
        if (savedInstanceState != null) return
        QrManager.getInstance().init(QRManager.createQrConfig("扫一扫", 1, "将取景框对准二维码，即可自动扫描"))
            .startScan(this) { s ->
                setResult(RESULT_OK, Intent().putExtra(RESULT, s))
                finish()
            }
    }

    // Back here from the scanner: with a code it has already finished, without one it ends now.
    override fun onRestart() {
        super.onRestart()
        // Skipped when the scan callback already called finish(), so finish() is not requested
        // twice.
        if (!isFinishing) finish()
    }

    companion object {
        /**
         * Extra key under which the scanned text is placed in the result Intent.
         */
        const val RESULT = "result"
    }
}

/** Puts a scanned or typed search text into the search key state. */
fun setSearchKey(key: MutableState<String>, value: String) {
    key.value = value
}
