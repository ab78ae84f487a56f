// Stand-in for the RxHttp runtime (not served): what every RxHttp request is to the awaits.
package rxhttp.wrapper

import okhttp3.Call

interface CallFactory {
    fun newCall(): Call
}
