/*
 * Runs WbFaceWillImpl's four network requests against a local HTTP server. Every reply has code 0
 * but carries an encrypted body that decrypts to an empty string. The test checks that each
 * request then fails with code 11002 and that none succeeds. The server encrypts each reply under
 * the key carried in that request.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider
import com.tencent.cloud.huiyansdkface.facelight.process.LightFaceMode
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class WbFaceWillImplTest {
    /**
     * Loopback only; port 0 in startEmptyService lets the OS pick a free port.
     */
    private val host = InetAddress.getLoopbackAddress()
    private var server: HttpServer? = null

    @After
    fun stop() {
        // Clearing the path environment keeps a later test from sending its requests to this
        // stopped server.
        server?.stop(0)
        WeOkHttpProvider.setPathEnv(null)
    }

    /** A face service that answers every request with code 0 and an encrypted body that is empty. */
    private fun startEmptyService(): String {
        val s = HttpServer.create(InetSocketAddress(host, 0), 0)
        s.createContext("/") { ex ->
            val req = JsonParser.parseString(ex.requestBody.readBytes().decodeToString()).asJsonObject
            // The key field is Base64 text, and the key is the part after its last '|'. A decoded
            // a|b|k gives k.
            val key = String(Base64.getDecoder().decode(req["encryptedAESKey"].asString)).substringAfterLast('|')
            val body = WbCloudNetSecurityManger.encry("", key)
            // The same ciphertext goes into both enMsg and encryptBody, so either field the client
            // reads decrypts to nothing.
            val out = Gson().toJson(mapOf("code" to "0", "msg" to "ok", "enMsg" to body, "encryptBody" to body)).toByteArray()
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        s.start()
        server = s
        return "http://${host.hostAddress}:${s.address.port}"
    }

    @Test
    fun answersThatDecryptToNothingFailEachRequest() {
        WeOkHttpProvider.setPathEnv(startEmptyService())
        val mode = WbFaceWillImpl(LightFaceMode())
        // Started with the application context before any request is made.
        mode.onStartFaceVerify(ApplicationProvider.getApplicationContext())
        val failures = mutableMapOf<String, String>()
        // Builds one callback per request name. A success throws on the callback thread and never
        // records a failure, so the wait below then times out. Failures are stored under a lock
        // because callbacks can arrive on several threads.
        fun <T> step(name: String) = object : ProcessCallback<T> {
            override fun onSuccess(result: T) = throw AssertionError("$name succeeded")
            override fun onFailed(error: WbFaceInnerError) { synchronized(failures) { failures[name] = error.code } }
            override fun onUiNetworkRetryTip() {}
        }

        // All four requests start without waiting, and their results arrive asynchronously.
        mode.login("nonce", "sign", System.currentTimeMillis(), step("login"))
        mode.getFaceResource(false, "zh_cn", step("resource"))
        mode.getFaceResult(0, null, null, null, null, null, null, "order", null, null, null, "nonce", step("result"))
        // The video path names a file this test never creates, and the upload is still expected to
        // fail with the same code.
        mode.uploadFaceWillVideo(0, "user", "missing.mp4", step<Any?>("upload"))

        // Polls every 10 ms for up to 20 s until all four have failed. On timeout the message
        // lists the failures that did arrive.
        val end = System.currentTimeMillis() + 20_000
        while (synchronized(failures) { failures.size } < 4) {
            check(System.currentTimeMillis() < end) { "answered: $failures" }
            Thread.sleep(10)
        }
        assertEquals(mapOf("login" to "11002", "resource" to "11002", "result" to "11002", "upload" to "11002"), failures)
    }
}
