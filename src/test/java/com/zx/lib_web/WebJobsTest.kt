/*
 * Tests the web module inside a Compose NavHost: startWeb navigation, URL and cookie setup, the
 * JavaScript bridge's message types, photo and file saving, image picking, WeChat pay results, and
 * composables at their defaults. The rule chain runs setup before the compose rule, so the app
 * context, AgentServer, base URL and WebSdk data exist before the activity starts. openWeb hosts
 * webSdkGraph with callbacks that either log to calls or answer through callJs, then returns the
 * WebVM's WebView. page sends a message as the page would by invoking jsToAppfun on the bridge
 * registered as "android", and lastJs reads the script the app ran back. waitFor drives the main
 * looper while work on other threads finishes.
 */
package com.zx.lib_web

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.welsara.jzx.wxapi.WXPayEntryActivity
import com.zx.base.BaseApp
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.lib_net.RxHttpManager
import com.zx.image_pickers.TakePicturePermissionDialog
import com.zx.lib_web.bean.JsInteractiveBean
import com.zx.lib_web.screen.callJs
import com.zx.lib_web.vm.WebVM
import com.zx.lib_web.widget.CustomWebView
import com.zx.lib_web.utils.WebViewHelper
import com.zx.other_sdk.WeChatShareUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import stub.backend.AgentServer

/** The web page's jobs: the page's side is driven through the bridge object the WebView was given. */
@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()
    private lateinit var server: AgentServer
    private lateinit var app: Application

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            app = ApplicationProvider.getApplicationContext()
            // Registers ComponentActivity with the package manager so the compose rule can launch
            // it.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            BaseApp.appContext = app
            server = AgentServer().start()
            BaseUrlHelper.setPre(PreViewBean("local", server.apiUrl, server.webUrl, "本机"))
            RxHttpManager.init(app)
            // The agent number and token set here are the values later tests expect to find in the
            // URL and the cookie.
            WebSdk.initData("A1001", "tok-1", WebSdk.appLoading)
        }
    }).around(compose)

    @After
    fun tearDown() = server.stop()

    private lateinit var nav: NavHostController
    /**
     * Records callback invocations in order; one test asserts the exact sequence.
     */
    private val calls = mutableListOf<String>()

    /** Hosts webSdkGraph the way AppNavigation does, with a start page and Main("main/{route}"). */
    private fun openWeb(path: String): WebView {
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "start") {
                composable("start") { Text("start") }
                composable("main/{route}") { Text("main " + it.arguments?.getString("route")) }
                // The unnamed lambda argument sends a tab to main/$tab, which the jumpToHome
                // message exercises.
                webSdkGraph(
                    callLogout = { calls += "logout" },
                    { tab -> nav.navigate("main/$tab") },
                    onEdit = { calls += "edit" },
                    onLoginSwitch = { user, code -> calls += "switch $user $code" },
                    checkAgentPermission = { callJs(it, "checkResult", "true") },
                    getConfigToH5 = { view ->
                        callJs(view, "getConfingToH5", JsonObject().apply { addProperty("switchAccount", true) }.toString())
                    },
                    onWebOpen = { _, bean -> calls += "other ${bean.type}" },
                    navHostController = nav,
                )
            }
        }
        // startWeb runs after the first composition, when nav has its graph.
        compose.runOnIdle { WebSdk.startWeb(nav, path) }
        compose.waitForIdle()
        return compose.runOnIdle {
            // The ViewModel is keyed to the current back stack entry, which is the web
            // destination, so it is the same WebVM the screen uses; !! fails if no WebView was
            // made.
            ViewModelProvider(nav.currentBackStackEntry!!)[WebVM::class.java].webView.value!!
        }
    }

    private fun WebView.page(type: String, vararg data: Pair<String, String>) {
        // Message shape is {"type": ..., "data": {...}}, and every data value is sent as a string.
        val json = JsonObject().apply {
            addProperty("type", type)
            add("data", JsonObject().apply { data.forEach { (k, v) -> addProperty(k, v) } })
        }
        val bridge = shadowOf(this).getJavascriptInterface("android")
        // The bridge's class is reached by reflection; calling jsToAppfun with the JSON is what
        // the page's script would do.
        bridge.javaClass.getMethod("jsToAppfun", String::class.java).invoke(bridge, json.toString())
        // Waiting for idle applies the Compose and navigation changes the message caused before
        // the caller asserts.
        compose.waitForIdle()
    }

    /**
     * Only the most recent script is kept, so each check has to follow its own message directly.
     */
    private fun lastJs(view: WebView) = shadowOf(view).lastEvaluatedJavascript

    private fun waitFor(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check()) {
            // The timeout message includes the latest toast, which shows what the app reported
            // instead.
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what, toast: ${ShadowToast.getTextOfLatestToast()}" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun startWebOpensTheFullH5UrlWithAgentNoAndTokenCookie() {
        val view = openWeb("agent/index.html")
        val full = server.webUrl + "agent/index.html"
        // The route argument holds the full address URL-encoded, without agentNo.
        assertEquals(full, URLDecoder.decode(nav.currentBackStackEntry!!.arguments!!.getString("url"), "UTF-8"))
        // agentNo is appended as a query parameter only on the URL the WebView loads.
        assertEquals("$full?agentNo=A1001", shadowOf(view).lastLoadedUrl)
        // The token cookie is stored for the page's host.
        assertTrue(CookieManager.getInstance().getCookie(Uri.parse(full).host).contains("token=tok-1"))
    }

    @Test
    fun bridgeMessagesReachTitleBarDialogsNavigationAndThePage() {
        val view = openWeb("agent/index.html")
        view.page("setActionButtonText", "text" to "保存")
        compose.onNodeWithText("保存").assertExists()
        view.page("showRightItem", "title" to "规则", "type" to "showTipsIcon", "url" to "")
        compose.onNodeWithText("规则").assertDoesNotExist() // the tips type draws an icon
        view.page("showRightItem", "title" to "规则", "type" to "new", "url" to "rule.html")
        compose.onNodeWithText("规则").assertExists()
        // Colours arrive as signed ARGB ints inside strings; -16776961 is 0xFF0000FF, opaque blue.
        view.page("setTitle", "titleBgColor" to "-16776961", "titleColor" to "-1", "backIconColor" to "-1")
        val vm = compose.runOnIdle { ViewModelProvider(nav.currentBackStackEntry!!)[WebVM::class.java] }
        // toArgbInt converts the Compose colour back to an ARGB int for the comparison.
        assertEquals(-16776961, vm.titleBackColor.value.toArgbInt())

        view.page("copyText", "text" to "A1001")
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("A1001", clip.primaryClip!!.getItemAt(0).text.toString())

        view.page("callPhoneNum", "phone" to "400-123-4567")
        // The dialog shows the number with its dashes removed: 400-123-4567 becomes 4001234567.
        compose.onNodeWithText("拨打4001234567").assertExists()
        // Closes the dialog before the next message.
        compose.onNodeWithText("取消").performClick()

        view.page("getCheckPermission")
        // String arguments are wrapped in single quotes.
        assertEquals("checkResult('true')", lastJs(view))
        view.page("getCofingToApp")
        // Inside the single-quoted argument, the JSON's double quotes are escaped with
        // backslashes.
        assertEquals("getConfingToH5('{\\\"switchAccount\\\":true}')", lastJs(view))

        view.page("exitAccount")
        view.page("switchAccounts", "username" to "agent02", "verificationcode" to "864213")
        view.page("shareToFriends")
        // exitAccount, switchAccounts and shareToFriends reach their callbacks in the order they
        // were sent, and the share type is passed through onWebOpen.
        assertEquals(listOf("logout", "switch agent02 864213", "other shareToFriends"), calls)

        view.page("jumpToHome", "page" to "2")
        compose.onNodeWithText("main 2").assertExists()
        // Popping main 2 puts the web page back on top; pageFinish then pops it, leaving start.
        compose.runOnIdle { nav.popBackStack() }
        view.page("pageFinish")
        compose.onNodeWithText("start").assertExists()
    }

    /**
     * Scales each float channel by 255 and truncates, which is exact for the 0 and 1 channel
     * values of the colour checked.
     */
    private fun androidx.compose.ui.graphics.Color.toArgbInt() = android.graphics.Color.argb(
        (alpha * 255).toInt(), (red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt()
    )

    @Test
    fun savePhotoAndSaveFileStoreTheImageAndTheFile() {
        // With image-media permission already granted, saving does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val view = openWeb("agent/index.html")
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The image is sent as a data URL: a MIME prefix, then Base64 with no line breaks.
        view.page("savePhoto", "base64" to "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))
        // Waits for any toast first, then checks its text, so a wrong message fails the assertion
        // rather than timing out.
        waitFor("photo saved") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())

        view.page("saveFile", "url" to server.apiUrl + "/files/agreement.txt")
        // The photo toast is still the latest one until the file's toast appears, and the prefix
        // tells them apart.
        waitFor("file saved") { ShadowToast.getTextOfLatestToast().startsWith("文件已保存到") }
        // The saved path is the toast text after its prefix.
        val saved = File(ShadowToast.getTextOfLatestToast().removePrefix("文件已保存到"))
        assertEquals("agreement.txt", saved.name)
        assertTrue(saved.length() > 0)
    }

    @Test
    fun uploadComponentImageReturnsThePickedImageAsBase64() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        val view = openWeb("agent/index.html")
        // The file the picker will "return", written as a valid 8x8 PNG.
        val picked = File(app.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        view.page("uploadComponentImage")
        compose.onNodeWithText("从相册获取").performClick()
        // Advances the Compose clock 100 ms so that delayed work after the click runs before the
        // test looks for the started activity.
        compose.mainClock.advanceTimeBy(100)
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Answers the recorded request with RESULT_OK and a file URI pointing at picked.png.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor("image handed to the page") { lastJs(view)?.startsWith("uploadComponentImage(") == true }
        // The page receives the file's raw bytes, Base64 with no line breaks, in single quotes.
        assertEquals("uploadComponentImage('${Base64.encodeToString(picked.readBytes(), Base64.NO_WRAP)}')", lastJs(view))
    }

    // The SDK's class files carry no stack maps; Robolectric's instrumentation writes them.
    @Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
    @Test
    fun weChatPayResultReachesThePageAsGetPayResult() {
        WeChatShareUtils.initUtils(app, "wx0000000000000001", "")
        val view = openWeb("agent/pay.html")
        // What the WeChat app does: its result through the SDK's message channel to our activity.
        val bundle = Bundle()
        // errCode 0 in the response, which should reach the page as getPayResult('0').
        PayResp().apply { errCode = 0; prepayId = "wx201" }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp?appid=wx0000000000000001"
            this.bundle = bundle
        })
        // The channel's send starts WXPayEntryActivity; Robolectric records the intent instead of
        // launching it, so the test builds that activity itself.
        val intent = shadowOf(app).nextStartedActivity
        // Creating the activity with the recorded intent lets it handle the pay response.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).create()
        compose.waitForIdle()
        assertEquals("getPayResult('0')", lastJs(view))
    }

    /**
     * This shadow records the cookie at the moment each load starts.
     */
    @Config(shadows = [CookieAtLoad::class])
    @Test
    fun theTokenCookieIsSetBeforeThePageLoadsAndAPageWithoutHostLeavesTheCookies() {
        openWeb("agent/index.html")
        // The token cookie was already present when loadUrl ran, so it was set before the page
        // loaded.
        assertTrue(CookieAtLoad.cookie!!.contains("token=tok-1"))
        // A file URL has no host, so syncing tok-2 for it must leave the server host's cookie at
        // tok-1.
        WebViewHelper.synCookies("file:///android_asset/index.html", mapOf("token" to "tok-2"))
        assertTrue(CookieManager.getInstance().getCookie(Uri.parse(server.webUrl).host).contains("token=tok-1"))
    }

    @Test
    fun uploadComponentImageTakesItsPhotoWithTheInAppCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        openWeb("agent/index.html").page("uploadComponentImage")
        compose.onNodeWithText("拍照").performClick()
        compose.mainClock.advanceTimeBy(100)
        // Waits until the in-app camera's preview view is in the activity, running Compose to idle
        // on each try.
        waitFor("in-app camera") {
            compose.waitForIdle()
            compose.activity.findViewById<View>(com.zx.image_pickers.R.id.preview_view) != null
        }
        // No result request was started, so no external camera app was used.
        assertNull(shadowOf(compose.activity).nextStartedActivityForResult)
    }

    @Test
    fun theWebViewAndThePickerAtTheirDefaultsComposeWithoutACrashOrADismissal() {
        var made: WebView? = null
        var dismissed = 0
        compose.setContent {
            Column {
                // Besides its callbacks, everything is left at its default; onInit firing shows
                // the WebView was created.
                CustomWebView(onInit = { made = it }, onShowFileChooser = { _, _ -> })
                // The dialog starts hidden, so onDismiss must not fire during first composition.
                TakePicturePermissionDialog(remember { mutableStateOf(false) }, onDismiss = { dismissed++ }) {}
            }
        }
        compose.waitForIdle()
        assertNotNull(made)
        assertEquals(0, dismissed)
    }
}

/** Notes the cookie that the page's host holds when a page load starts. */
@Implements(WebView::class)
class CookieAtLoad : ShadowWebView() {
    @Implementation
    override fun loadUrl(url: String) {
        // Reads the host's cookie before delegating, so the value is whatever was set before the
        // load began.
        cookie = CookieManager.getInstance().getCookie(Uri.parse(url).host)
        super.loadUrl(url)
    }

    companion object {
        /**
         * Held in the companion so the test can read what the shadow instance recorded.
         */
        var cookie: String? = null
    }
}
