// Stand-in for the RxHttp runtime (not served): the coroutine side — an Await that runs the
// OkHttp call, checks the HTTP status and hands the response to a Parser, or saves it to a file.
package rxhttp

import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import rxhttp.wrapper.CallFactory
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.parse.Parser
import rxhttp.wrapper.parse.TypeParser
import rxhttp.wrapper.utils.convert

interface Await<T> {
    suspend fun await(): T
}

fun <T> CallFactory.toAwait(parser: Parser<T>): Await<T> = object : Await<T> {
    override suspend fun await(): T = newCall().awaitResponse().use {
        RxHttpPlugins.log("<-- ${it.code} ${it.request.url}")
        if (!it.isSuccessful) throw HttpStatusCodeException(it)
        parser.onParse(it)
    }
}

/** Parses the whole response body as [T] (a String gets the body text as it is). */
@OptIn(ExperimentalStdlibApi::class)
inline fun <reified T> CallFactory.toAwait(): Await<T> =
    toAwait(object : TypeParser<T>(typeOf<T>().javaType) {
        override fun onParse(response: Response): T = response.convert(types[0])
    })

/**
 * Saves the body under [destPath] and gives back the file's path; when [destPath] is a directory
 * the file takes the last segment of the request url as its name.
 */
fun CallFactory.toDownloadAwait(destPath: String): Await<String> = toAwait(object : Parser<String> {
    override fun onParse(response: Response): String {
        var file = File(destPath)
        if (file.isDirectory || destPath.endsWith("/")) {
            val name = response.request.url.pathSegments.lastOrNull { it.isNotEmpty() } ?: "download"
            file = File(file, name)
        }
        file.parentFile?.mkdirs()
        val body = response.body ?: throw IOException("empty body")
        file.outputStream().use { out -> body.byteStream().use { it.copyTo(out) } }
        return file.absolutePath
    }
})

internal suspend fun Call.awaitResponse(): Response = suspendCancellableCoroutine { cont ->
    RxHttpPlugins.log("--> ${request().method} ${request().url}")
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
        override fun onResponse(call: Call, response: Response) = cont.resume(response)
    })
}
