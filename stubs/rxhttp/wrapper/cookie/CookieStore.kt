// Stand-in for the RxHttp runtime (not served): an OkHttp CookieJar that keeps cookies in
// memory and in one file, so they survive a restart; expired cookies are dropped.
package rxhttp.wrapper.cookie

import java.io.File
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class CookieStore(private val file: File) : CookieJar {

    // One line per cookie: "<url>\t<Set-Cookie text>"
    private val cookies = mutableListOf<Pair<HttpUrl, Cookie>>()

    init {
        if (file.isFile) {
            file.readLines().forEach { line ->
                val url = line.substringBefore('\t').toHttpUrlOrNull() ?: return@forEach
                val cookie = Cookie.parse(url, line.substringAfter('\t')) ?: return@forEach
                cookies.add(url to cookie)
            }
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (c in cookies) {
            this.cookies.removeAll { (_, old) ->
                old.name == c.name && old.domain == c.domain && old.path == c.path
            }
            this.cookies.add(url to c)
        }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        if (cookies.removeAll { it.second.expiresAt < now }) persist()
        return cookies.map { it.second }.filter { it.matches(url) }
    }

    private fun persist() {
        file.parentFile?.mkdirs()
        file.writeText(cookies.filter { it.second.persistent }
            .joinToString("") { (u, c) -> "$u\t$c\n" })
    }
}
