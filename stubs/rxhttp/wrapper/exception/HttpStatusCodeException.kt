// Stand-in for the RxHttp runtime (not served): an HTTP status outside 200..299.
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class HttpStatusCodeException(response: Response) :
    IOException("${response.code} ${response.message}".trim()) {
    val statusCode: Int = response.code
    val requestUrl: String = response.request.url.toString()
}
