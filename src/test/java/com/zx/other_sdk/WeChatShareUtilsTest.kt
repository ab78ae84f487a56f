/*
 * Checks that WeChatShareUtils' picture share and mini-program share each hand exactly one request
 * to the SDK, and that this request passes the SDK's checkArgs. setUp initialises the utils with
 * fixed ids. It then swaps its api for a dynamic proxy that reports WeChat as installed and
 * records every sendReq argument in sent, so each test reads back the request its own call
 * produced.
 */
package com.zx.other_sdk

import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** WeChat shares: the request each call hands the SDK, checked as the SDK checks it before sending. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WeChatShareUtilsTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     * Only the proxy's sendReq adds to it.
     */
    private val sent = mutableListOf<SendMessageToWX.Req>()

    @Before
    fun setUp() {
        // The proxy is assigned after initUtils, so it is the api the shares go through. Any other
        // IWXAPI method called on it gets null back.
        WeChatShareUtils.initUtils(ApplicationProvider.getApplicationContext(), "wx0000000000000001", "gh_00000000a1")
        // the app side of an installed WeChat: the request is kept as sendReq gets it
        WeChatShareUtils.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            when (method.name) {
                "isWXAppInstalled" -> true
                "sendReq" -> sent.add(args[0] as SendMessageToWX.Req)
                else -> null
            }
        } as IWXAPI
    }

    @Test
    fun sharePicSendsTheImageOfABitmapAlreadyThumbSized(): Unit = runBlocking {
        // copy with false gives an immutable bitmap, so sharePic has to work without drawing on
        // the one it is given.
        val bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false)
        WeChatShareUtils.sharePic(bmp, SendMessageToWX.Req.WXSceneSession)
        // single() fails on zero requests and on several, so both a skipped send and a doubled
        // send show up here.
        val req = sent.single()
        assertTrue((req.message.mediaObject as WXImageObject).imageData.isNotEmpty())
        assertTrue(req.checkArgs())
    }

    @Test
    fun shareMiniProgramSendsTheReleaseBuildWithAWebPageFallback(): Unit = runBlocking {
        val thumb = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)
        WeChatShareUtils.shareMiniProgram("pages/index/index", "聚摘星", thumb, "邀请你加入", SendMessageToWX.Req.WXSceneSession)
        val req = sent.single()
        // checkArgs is asserted before the type, so a request that is invalid as a whole fails
        // even if its type is right.
        assertTrue(req.checkArgs())
        assertEquals(WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE, (req.message.mediaObject as WXMiniProgramObject).miniprogramType)
    }
}
