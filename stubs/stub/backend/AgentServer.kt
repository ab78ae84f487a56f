// Stand-in for the agent back-end (the maker's server cannot be had here): a small HTTP server on
// loopback that serves the endpoints the app's repositories call, with the BaseResult envelope
// {"code","message","data","failCode"}, from the data in seed.json (see SeedData). Logins issue
// random tokens (request header "token"); every non-public call checks it (98 / "1001" when
// unknown or logged out). SMS and captcha codes are generated here and checked later.
// Start: AgentServer(port).start(); port 0 picks a free port. Endpoints: Routes.kt.
package stub.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.tencent.cloud.huiyansdkface.facelight.server.FaceServiceHandler
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A business error: answered as HTTP 200 with this code and message in the envelope. */
class BizError(val code: Int, message: String, val failCode: String? = null) : Exception(message)

/** One request as the stand-in read it; kept in AgentServer.calls for tests to look at. */
class Req(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val json: JsonObject?,
    val token: String?,
    val appVersion: String?,
) {
    internal var agentOrNull: Agent? = null
    val agent: Agent get() = agentOrNull ?: throw BizError(98, "登录已过期，请重新登录", "1001")

    fun q(name: String): String? = query[name]
    fun f(name: String): String? = form[name]
    fun j(name: String): String? = json?.get(name)?.takeIf { !it.isJsonNull }
        ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun jList(name: String): List<String> = json?.get(name)?.takeIf { it.isJsonArray }
        ?.asJsonArray?.map { it.asString } ?: emptyList()

    override fun toString() = "$method $path query=$query form=$form json=$json"
}

internal class Route(val method: String, val public: Boolean, val handle: (Req) -> Any?)

private class Code(val value: String, val until: Long, val subject: String = "")

class AgentServer(private val requestedPort: Int = 0, seed: SeedData? = null) {
    /** The server's data; change it freely (e.g. add a newer version) between calls. */
    val data: SeedData = seed ?: SeedData.loadDefault()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    val port: Int get() = server?.address?.port ?: error("AgentServer not started")
    val apiUrl: String get() = "http://127.0.0.1:$port/jh-app-web"
    val webUrl: String get() = "http://127.0.0.1:$port/agent-app/"
    /** The face verification service (the face SDK stand-in's server side), for WeOkHttpProvider.setPathEnv. */
    val faceUrl: String get() = "http://127.0.0.1:$port/face"
    val face = FaceServiceHandler()

    internal val routes = HashMap<String, Route>()
    private val lock = Any()
    private val random = SecureRandom()
    private val sessions = HashMap<String, String>()      // token -> agentNo
    private val sms = HashMap<String, Code>()             // phone -> last SMS code
    private val captchas = HashMap<String, String>()      // username/phone -> captcha text
    private val tickets = HashMap<String, Code>()         // verificationCode -> phone
    private val resetCodes = HashMap<String, String>()    // username -> first-login reset code
    private val carrierTokens = HashMap<String, Code>()   // carrier token -> phone (subject: carrier)
    internal val faceOrders = HashMap<String, FaceOrder>()
    private val _calls = ArrayList<Req>()

    /** Requests received so far, oldest first (the last 200). */
    val calls: List<Req> get() = synchronized(_calls) { _calls.toList() }

    init {
        registerRoutes()
    }

    fun start(): AgentServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        val ex = Executors.newFixedThreadPool(4) { r -> Thread(r, "agent-server").apply { isDaemon = true } }
        s.executor = ex
        s.createContext("/jh-app-web/") { serveApi(it) }
        s.createContext("/agent-app/") { serveWeb(it) }
        s.createContext("/face", face)
        s.start()
        server = s
        executor = ex
        // The seed names its images by path (files/img-*.png): from here on, urls of this server.
        val served = { path: String -> if (path.startsWith("files/")) "$apiUrl/$path" else path }
        data.banners.forEach { it.imgUrl = served(it.imgUrl) }
        data.functions.forEach { it.imgUrl = served(it.imgUrl) }
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** The last SMS code sent to this phone, as the user would read it, or null. */
    fun lastSmsCode(phone: String): String? = synchronized(lock) { sms[phone]?.value }

    /** The text of the captcha image last issued for this username or phone, or null. */
    fun captchaText(key: String): String? = synchronized(lock) { captchas[key] }

    /** A token from the carrier's one-key login for this phone (also POST stub/carrierToken). */
    fun carrierToken(phone: String, carrier: String = "CM"): String = synchronized(lock) {
        newCarrierToken(phone, carrier)
    }

    /** Ends every login session, as a server-side expiry would. */
    fun expireSessions() = synchronized(lock) { sessions.clear() }

    // ---- state helpers used by the routes (called under lock) ----

    internal fun newToken(agent: Agent): String =
        UUID.randomUUID().toString().replace("-", "").also { sessions[it] = agent.agentNo }

    internal fun endSession(token: String?) { sessions.remove(token) }

    internal fun digits(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }

    internal fun sendSms(phone: String): String {
        if (!Regex("1\\d{10}").matches(phone)) throw BizError(500, "手机号格式错误")
        val code = digits(6)
        sms[phone] = Code(code, System.currentTimeMillis() + 5 * 60_000)
        println("[agent-server] SMS to $phone: $code")
        return phone.replaceRange(3, 7, "****")
    }

    /** Checks the SMS code for the phone; consume = it can't be used again. */
    internal fun checkSms(phone: String?, code: String?, consume: Boolean) {
        val c = sms[phone ?: ""]
        if (code.isNullOrBlank() || c == null || c.value != code || c.until < System.currentTimeMillis())
            throw BizError(500, "短信验证码错误或已过期")
        if (consume) sms.remove(phone)
    }

    internal fun smsPhoneFor(code: String, except: String): String? = sms.entries
        .find { it.key != except && it.value.value == code && it.value.until >= System.currentTimeMillis() }?.key

    internal fun newCaptcha(key: String): String {
        if (key.isBlank()) throw BizError(500, "参数缺失: username/phoneNo")
        val text = digits(4)
        captchas[key] = text
        println("[agent-server] captcha for $key: $text")
        return Captcha.pngBase64(text)
    }

    internal fun checkCaptcha(keys: List<String?>, code: String?) {
        val key = keys.filterNotNull().firstOrNull { captchas[it] != null && captchas[it] == code }
            ?: throw BizError(500, "图形验证码错误")
        captchas.remove(key)
    }

    internal fun newTicket(phone: String): String =
        UUID.randomUUID().toString().replace("-", "").also {
            tickets[it] = Code(it, System.currentTimeMillis() + 30 * 60_000, phone)
        }

    internal fun ticketPhone(ticket: String?): String? =
        tickets[ticket ?: ""]?.takeIf { it.until >= System.currentTimeMillis() }?.subject

    internal fun newResetCode(username: String): String = digits(8).also { resetCodes[username] = it }
    internal fun resetCodeOf(username: String) = resetCodes[username]
    internal fun dropResetCode(username: String) = resetCodes.remove(username)

    private fun newCarrierToken(phone: String, carrier: String): String {
        if (data.agentsByPhone(phone).isEmpty()) throw BizError(500, "该手机号未注册")
        return "CT" + UUID.randomUUID().toString().replace("-", "").also {
            carrierTokens["CT$it"] = Code(carrier, System.currentTimeMillis() + 5 * 60_000, phone)
        }
    }

    internal fun carrierPhone(token: String?, carrier: String?): String {
        val c = carrierTokens.remove(token ?: "")
        if (c == null || c.until < System.currentTimeMillis() || (!carrier.isNullOrBlank() && carrier != c.value))
            throw BizError(500, "一键登录令牌无效")
        return c.subject
    }

    internal fun issueCarrierToken(phone: String, carrier: String) = newCarrierToken(phone, carrier)

    // ---- HTTP ----

    private val gson = GsonBuilder().serializeNulls().create()

    private fun serveApi(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix("/jh-app-web/").trimEnd('/')
            if (ex.requestMethod == "GET" && path.startsWith("files/")) {
                serveFile(ex, path.removePrefix("files/"))
                return
            }
            val req = readRequest(ex, path)
            synchronized(_calls) { _calls.add(req); if (_calls.size > 200) _calls.removeAt(0) }
            val route = routes[path]
            if (route == null) { sendEnvelope(ex, 404, 404, "接口不存在: $path", null, null); return }
            if (route.method != req.method) { sendEnvelope(ex, 405, 405, "请求方法不支持: ${req.method}", null, null); return }
            val body = synchronized(lock) {
                try {
                    if (!route.public) {
                        val agentNo = sessions[req.token ?: ""]
                        req.agentOrNull = data.agentByNo(agentNo) ?: throw BizError(98, "登录已过期，请重新登录", "1001")
                    } else {
                        req.agentOrNull = data.agentByNo(sessions[req.token ?: ""])
                    }
                    Triple(200, "操作成功", route.handle(req))
                } catch (e: BizError) {
                    Triple(e.code, e.message ?: "", BizFail(e.failCode))
                }
            }
            val fail = body.third as? BizFail
            sendEnvelope(ex, 200, body.first, body.second, if (fail != null) null else body.third, fail?.failCode)
        } catch (e: BizError) {
            sendEnvelope(ex, 200, e.code, e.message ?: "", null, e.failCode)
        } catch (e: Exception) {
            e.printStackTrace()
            sendEnvelope(ex, 500, 500, "服务器内部错误: ${e.message}", null, null)
        } finally {
            ex.close()
        }
    }

    private class BizFail(val failCode: String?)

    private fun readRequest(ex: HttpExchange, path: String): Req {
        val bytes = ex.requestBody.readBytes()
        val text = bytes.toString(Charsets.UTF_8)
        val type = ex.requestHeaders.getFirst("Content-Type")?.lowercase() ?: ""
        var form: Map<String, String> = emptyMap()
        var json: JsonObject? = null
        if (text.isNotBlank()) {
            if (type.contains("json") || (!type.contains("form") && text.trimStart().startsWith("{"))) {
                json = JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject
                    ?: throw BizError(400, "JSON 格式错误")
            } else {
                form = parsePairs(text)
            }
        } else if (type.contains("json")) {
            json = JsonObject()
        }
        return Req(
            ex.requestMethod, path, parsePairs(ex.requestURI.rawQuery ?: ""), form, json,
            ex.requestHeaders.getFirst("token"), ex.requestHeaders.getFirst("appVersion"),
        )
    }

    private fun parsePairs(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }
        .associate {
            val i = it.indexOf('=')
            val k = if (i < 0) it else it.substring(0, i)
            val v = if (i < 0) "" else it.substring(i + 1)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun sendEnvelope(ex: HttpExchange, http: Int, code: Int, message: String, data: Any?, failCode: String?) {
        val env = JsonObject()
        env.addProperty("code", code)
        env.addProperty("message", message)
        env.add("data", if (data is JsonElement) data else gson.toJsonTree(data))
        env.addProperty("failCode", failCode)
        send(ex, http, "application/json; charset=utf-8", gson.toJson(env).toByteArray())
    }

    private fun send(ex: HttpExchange, http: Int, type: String, bytes: ByteArray, name: String? = null) {
        ex.responseHeaders.set("Content-Type", type)
        if (name != null) ex.responseHeaders.set("Content-Disposition", "attachment; filename=\"$name\"")
        ex.sendResponseHeaders(http, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    /** GET files/{name}: seeded files, images (img-*.png), signatures (sign-{agentNo}.png) and APKs (app-{version}.apk). */
    private fun serveFile(ex: HttpExchange, name: String) {
        val bytes: ByteArray? = synchronized(lock) {
            when {
                name.startsWith("app-") && name.endsWith(".apk") ->
                    data.versions.find { it.version == name.removeSurrounding("app-", ".apk") }?.let { Apk.bytes(it) }
                name.startsWith("img-") && name.endsWith(".png") -> plainImage(name)
                name.startsWith("sign-") && name.endsWith(".png") ->
                    data.agentByNo(name.removeSurrounding("sign-", ".png"))?.signData?.takeIf { it.isNotEmpty() }
                        ?.let { decodeImage(it) }
                else -> data.files[name]?.toByteArray()
            }
        }
        if (bytes == null) { send(ex, 404, "text/plain; charset=utf-8", "not found: $name".toByteArray()); return }
        val type = when {
            name.endsWith(".apk") -> "application/vnd.android.package-archive"
            name.endsWith(".png") -> "image/png"
            else -> "application/octet-stream"
        }
        send(ex, 200, type, bytes, name)
    }

    private fun decodeImage(s: String): ByteArray =
        runCatching { java.util.Base64.getMimeDecoder().decode(s.substringAfter("base64,")) }.getOrElse { s.toByteArray() }

    /** Any path under the web base: a small H5 page naming the path and its query. */
    private fun serveWeb(ex: HttpExchange) {
        try {
            val page = ex.requestURI.path.removePrefix("/agent-app/").ifEmpty { "index" }
            val query = ex.requestURI.rawQuery?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
            val esc = { s: String -> s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") }
            val html = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>${esc(page)}</title></head>
                |<body><h1>${esc(page)}</h1><p id="query">${esc(query)}</p>
                |<p><a href="$apiUrl/files/agreement.txt">agreement.txt</a></p></body></html>""".trimMargin()
            send(ex, 200, "text/html; charset=utf-8", html.toByteArray())
        } finally {
            ex.close()
        }
    }

    internal fun today(): LocalDate = LocalDate.now()
}

internal class FaceOrder(val orderNo: String, val agentNo: String, var result: Boolean? = null)

/** Starts the stand-in on the given port (default 8089) and prints its urls. */
fun main(args: Array<String>) {
    val server = AgentServer(args.getOrNull(0)?.toInt() ?: 8089).start()
    println("agent back-end stand-in")
    println("apiUrl = ${server.apiUrl}")
    println("webUrl = ${server.webUrl}")
    CountDownLatch(1).await()
}
