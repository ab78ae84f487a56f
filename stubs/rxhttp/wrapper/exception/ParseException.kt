// Stand-in for the RxHttp runtime (not served): a reply that arrived but could not be used;
// message is the server's message, errorCode its code.
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class ParseException(
    val errorCode: String,
    message: String?,
    response: Response?,
) : IOException(message) {
    val requestUrl: String? = response?.request?.url?.toString()
}
