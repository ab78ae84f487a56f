/*
 * Exercises WillAsrClient against a local HTTP server. The server decrypts each request body with
 * the key carried in that request, records it, and answers with an encrypted result. The three
 * tests cover a network error followed by a successful retry, a network error with no retries
 * left, and a reply that decrypts to nothing. Each test blocks on the Outcome latch, which the
 * first of success, failure or error releases.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr.AsrCallback
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr.WillAsrClient
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WillAsrClientTest {
    private val host = InetAddress.getLoopbackAddress()
    /**
     * Decrypted request bodies in arrival order, appended under a lock on the server's handler
     * thread.
     */
    private val requests = mutableListOf<JsonObject>()
    private var server: HttpServer? = null

    /** A speech-check service on a free loopback port; by default it accepts every answer. */
    private fun startService(result: String = """{"code":"0","msg":"ok","result":"1","requestId":"r1"}"""): String {
        val s = HttpServer.create(InetSocketAddress(host, 0), 0)
        // Only this path is served, so a request to any other path gets no recorded body.
        s.createContext("/api/will/asr") { ex ->
            val req = JsonParser.parseString(ex.requestBody.readBytes().decodeToString()).asJsonObject
            val key = String(Base64.getDecoder().decode(req["encryptedAESKey"].asString)).substringAfterLast('|')
            // Parses the decrypted text into a JsonObject, so tests can read fields such as retry
            // and data.
            val body = WbCloudNetSecurityManger.decry(false, req["requestBody"].asString, JsonObject::class.java, key)
            synchronized(requests) { requests += body }
            // The result text is encrypted under the request's key and sent as enMsg. Passing an
            // empty string makes the reply decrypt to nothing.
            val out = Gson().toJson(mapOf("code" to "0", "msg" to "ok", "enMsg" to WbCloudNetSecurityManger.encry(result, key))).toByteArray()
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        s.start()
        server = s
        return "http://${host.hostAddress}:${s.address.port}"
    }

    /** A loopback address nothing listens on. */
    private fun deadAddress(): String {
        // Binds port 0 for a free port and closes the socket at once, so nothing is listening when
        // the client connects.
        val port = ServerSocket(0, 1, host).use { it.localPort }
        return "http://${host.hostAddress}:$port"
    }

    @After
    fun stop() {
        // Clearing the path environment keeps later tests from reaching this test's address.
        server?.stop(0)
        WeOkHttpProvider.setPathEnv(null)
    }

    /**
     * Records which callback fired. The fields written before countDown are visible to the test
     * thread after await returns, because the latch orders them. onRetry does not open the latch,
     * and onRetryHook lets a test act between attempts.
     */
    private class Outcome : AsrCallback {
        val done = CountDownLatch(1)
        var retries = 0
        var success = false
        var failedType: WeReq.ErrType? = null
        var error: WbFaceInnerError? = null
        var onRetryHook: () -> Unit = {}
        override fun onAsrSuccess() { success = true; done.countDown() }
        override fun onAsrFailed(errType: WeReq.ErrType, code: Int, message: String) { failedType = errType; done.countDown() }
        override fun onAsrError(isFinal: Boolean, e: WbFaceInnerError) { error = e; done.countDown() }
        override fun onRetry() { retries++; onRetryHook() }
    }

    @Test
    fun networkErrorIsRetriedAndTheAnswerReported() {
        val live = startService()
        // The first attempt goes to the dead address. The hook switches to the live service on the
        // retry, so the second attempt reaches it.
        WeOkHttpProvider.setPathEnv(deadAddress())
        val outcome = Outcome().apply { onRetryHook = { WeOkHttpProvider.setPathEnv(live) } }

        // With 2 the client retries after the network error and then succeeds. With 1, in the next
        // test, it retries once and then reports failure.
        WillAsrClient(2).requestWillAsr(ApplicationProvider.getApplicationContext(), 0, "1", "UklGRg==", outcome)

        assertTrue(outcome.done.await(20, TimeUnit.SECONDS))
        assertTrue(outcome.success)
        assertEquals(1, outcome.retries)
        // Only the retried attempt reached the server, and its body marks it with retry 1.
        assertEquals(1, requests.size)
        assertEquals(1, requests[0]["retry"].asInt)
        // The data field carries the given Base64 string unchanged.
        assertEquals("UklGRg==", requests[0]["data"].asString)
    }

    @Test
    fun networkErrorPastMaxRetryIsReportedAsFailure() {
        // Only the dead address is set, so every attempt fails to connect.
        WeOkHttpProvider.setPathEnv(deadAddress())
        val outcome = Outcome()

        WillAsrClient(1).requestWillAsr(ApplicationProvider.getApplicationContext(), 0, "1", "UklGRg==", outcome)

        assertTrue(outcome.done.await(20, TimeUnit.SECONDS))
        // Once the retry is used up, the failure comes through onAsrFailed as NETWORK, not through
        // onAsrError.
        assertEquals(WeReq.ErrType.NETWORK, outcome.failedType)
        assertEquals(1, outcome.retries)
    }

    @Test
    fun anAnswerThatDecryptsToNothingIsReportedAsAnError() {
        // An empty result makes the reply decrypt to nothing.
        WeOkHttpProvider.setPathEnv(startService(result = ""))
        val outcome = Outcome()

        WillAsrClient(2).requestWillAsr(ApplicationProvider.getApplicationContext(), 0, "1", "UklGRg==", outcome)

        assertTrue(outcome.done.await(20, TimeUnit.SECONDS))
        // That reply is reported through onAsrError with code 11002, not as a failure or a
        // success.
        assertEquals("11002", outcome.error?.code)
    }
}
