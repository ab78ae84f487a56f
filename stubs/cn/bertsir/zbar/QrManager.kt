// Stand-in for the zbar scanner SDK (cn.bertsir.zbar, not served): opens QRActivity with the
// given settings and hands the decoded text to the caller's callback.
package cn.bertsir.zbar

import android.content.Intent
import androidx.activity.ComponentActivity

class QrManager private constructor() {
    internal var config: QrConfig = QrConfig.Builder().create()
        private set
    private var callback: ((String?) -> Unit)? = null

    fun init(config: QrConfig): QrManager {
        this.config = config
        return this
    }

    /** Starts the camera scan; callback gets the text of the first code read. */
    fun startScan(activity: ComponentActivity, callback: (String?) -> Unit) {
        this.callback = callback
        activity.startActivity(Intent(activity, QRActivity::class.java))
    }

    internal fun deliver(result: String?) {
        val back = callback
        callback = null
        back?.invoke(result)
    }

    companion object {
        private val instance = QrManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
