/*
 * Runs the app's own launcher activity with agent01 already stored, and checks jobs that come from
 * outside the Compose screens. The jobs are an opened push notification, calls that a web page
 * makes on its android JavaScript interface, the camera and scanner screens, and a forced update
 * download. launchSignedIn must run before any of these: it stores the user, sets the agreement
 * and launch flags, re-runs App.onCreate and starts the launcher. The helpers find the WebView in
 * the activity's views, feed it JSON as page script would, and pump the main looper until a
 * condition holds.
 */
package com.welsara.jzx

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.bertsir.zbar.QRActivity
import cn.bertsir.zbar.QrManager
import cn.jpush.android.api.JPushHost
import com.boge.update.net.DownLoadService
import com.boge.update.utils.FileUtils
import com.google.gson.JsonObject
import com.jh.app.common.screen.isAgree
import com.jh.app.common.vm.launchKey
import com.welsara.agent.login.repository.LoginRepository
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.common.user.getUser
import com.zx.common.user.setUser
import com.zx.common.utils.DataStoreUtils
import com.zx.common.utils.MD5
import com.zx.image_pickers.R
import com.zx.lib_net.RxHttpManager
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.AgentServer
import stub.backend.AppVersion

/** Push, update, web go-home and web logout jobs, through the launcher with a stored user (as StartJobsTest). */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {

    /**
     * An empty rule: the launcher activity is started by ActivityScenario, and the rule only finds
     * and waits on its Compose nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: AgentServer
    /**
     * Null until launchSignedIn runs. tearDown closes it when it was opened.
     */
    private var scenario: ActivityScenario<Activity>? = null
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // FileProvider keeps each authority's roots in a static map, and every test has a new data dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Each test gets a new server, and the PreViewBean points the app's base URLs at it.
        server = AgentServer().start()
        BaseUrlHelper.setPre(PreViewBean("local", server.apiUrl, server.webUrl, "本机"))
        // Clears stored data, so an earlier test's user and launch flag cannot leak in.
        DataStoreUtils.clearSync()
    }

    @After
    fun tearDown() {
        scenario?.close()
        server.stop()
    }

    /** agent01 signed in and stored, agreement given, then the launcher started on Main/0. */
    private fun launchSignedIn() {
        // The real login call needs RxHttpManager set up first. The returned user is stored, and
        // launchKey is marked so the launcher goes straight to the main screen.
        runBlocking {
            RxHttpManager.init(app)
            val user = LoginRepository.login("agent01", MD5.md5("Abc12345"))
            user.setUser()
            DataStoreUtils.saveBooleanData(launchKey, true)
        }
        // Set before App.onCreate runs again, so the re-run starts from the agreed state.
        isAgree = true
        (app as App).onCreate()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Asks the package manager for the launcher activity; single fails unless exactly one
        // matches.
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        scenario = ActivityScenario.launch(main.setClassName(info.packageName, info.name))
        // A tab label of the main screen, which shows that Main/0 is up.
        waitFor("我的")
    }

    /**
     * Waits up to 10 s and throws if the text never appears.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Walks the activity's whole view tree after Compose is idle. When several WebViews exist, the
     * last one visited is returned; when there is none, the result is null.
     */
    private fun webView(): WebView? {
        compose.waitForIdle()
        var found: WebView? = null
        fun walk(v: View) {
            if (v is WebView) found = v else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        scenario!!.onActivity { walk(it.window.decorView) }
        return found
    }

    /**
     * Builds {"type": type, "data": {pairs}} and calls jsToAppfun on the object registered as
     * "android". The call goes through reflection, since the interface type is only known at run
     * time.
     */
    private fun WebView.page(type: String, vararg data: Pair<String, String>) {
        val json = JsonObject().apply {
            addProperty("type", type)
            add("data", JsonObject().apply { data.forEach { (k, v) -> addProperty(k, v) } })
        }
        val bridge = shadowOf(this).getJavascriptInterface("android")
        bridge.javaClass.getMethod("jsToAppfun", String::class.java).invoke(bridge, json.toString())
        compose.waitForIdle()
    }

    /**
     * Fakes a tap on an audit-failure notification. The non-null assertion fails if no web page
     * opened.
     */
    private fun openAuditPageByPush(): WebView {
        JPushHost.notificationOpened(app, "审核", "资料审核未通过", """{"jumpType":"AUDIT_FAILED_ID","jumpUrl":"audit/index.html"}""")
        return webView()!!
    }

    @Test
    fun openedAuditPushOpensTheAuditPageAndOtherJumpTypesDoNothing() {
        launchSignedIn()
        JPushHost.notificationOpened(app, "通知", "新消息", """{"jumpType":"NOTICE_ID","jumpUrl":"notice/index.html"}""")
        // A notification with another jump type must leave the activity without any WebView.
        assertNull(webView())
        val view = openAuditPageByPush()
        // The page URL is the web base plus jumpUrl, with the stored user's agentNo (A1001)
        // appended as a query.
        assertEquals(server.webUrl + "audit/index.html?agentNo=A1001", shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun jumpToHomeFromAWebPageLeavesASingleMainEntry() {
        launchSignedIn()
        val view = openAuditPageByPush()
        // Two jumps in a row, page 2 then page 1: the later one must decide the selected tab.
        view.page("jumpToHome", "page" to "2")
        view.page("jumpToHome", "page" to "1")
        compose.onNode(hasText("展业") and isSelectable()).assertIsSelected()
        // one Main entry and nothing under it: back leaves the app
        scenario!!.onActivity { (it as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        // A back press that finishes the activity shows that no second Main entry, and no page,
        // stayed under the one shown.
        scenario!!.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun exitAccountFromAWebPageLogsOutToLogin() {
        launchSignedIn()
        // The page's logout request must lead to the login screen and remove the stored user.
        openAuditPageByPush().page("exitAccount")
        waitFor("立即登录")
        assertNull(runBlocking { getUser() })
    }

    @Test
    fun takePhotoForOcrOpensTheInAppCameraAndItsCloseReturnsToThePage() {
        // Both permissions are granted up front, so the in-app camera opens without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        launchSignedIn()
        val view = openAuditPageByPush()
        view.page("takePhotoForOcr", "hintTxt" to "上传营业执照", "type" to "license")
        // The camera screen is detected by the image_pickers preview view being present in the
        // activity.
        fun preview(): View? {
            compose.waitForIdle()
            var v: View? = null
            scenario!!.onActivity { v = it.findViewById(R.id.preview_view) }
            return v
        }
        idleUntil("camera screen") { preview() != null }
        // the camera screen's buttons: close, shoot. No camera on this host: the shot fails, the screen stays
        val buttons = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
        buttons[1].performClick()
        idleUntil("failure toast") { ShadowToast.getTextOfLatestToast() == "拍照失败" }
        buttons[0].performClick()
        // After closing, the preview view must be gone and the same WebView instance back on top.
        assertNull(preview())
        assertEquals(view, webView())
    }

    @Test
    fun aPageScanRequestWithTheCameraGrantedScansAndTheCodeReachesThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        launchSignedIn()
        val view = openAuditPageByPush()
        view.page("ocrQrcodeSn")
        // Robolectric records startActivity instead of running it, so the scanner's intent is
        // taken from the app's queue.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(QRActivity::class.java.name, started.component!!.className)
        // the scanner screen opens as the system would start it; this host has no camera to bind
        Robolectric.buildActivity(QRActivity::class.java, started).setup()
        var bound = false // the camera provider's listeners run in order: the screen's first, then this one
        ProcessCameraProvider.getInstance(app).addListener({ bound = true }, ContextCompat.getMainExecutor(app))
        idleUntil("camera provider") { bound }
        // The code is handed to QrManager's deliver as the scanner would after a read.
        QrManager.getInstance().deliver("SN8800123") // what the scanner does with the code it read
        shadowOf(Looper.getMainLooper()).idle()
        // The page must receive the code through evaluateJavascript, quoted as a call to
        // ocrQrcodeSn.
        assertEquals("ocrQrcodeSn('SN8800123')", shadowOf(view).lastEvaluatedJavascript)
    }

    @Test
    fun aPageScanRequestWithoutTheCameraShowsTheTipAndARefusalSaysSo() {
        launchSignedIn()
        // No camera grant here, so the request must first show the permission tip.
        openAuditPageByPush().page("ocrQrcodeSn")
        waitFor("扫码功能需要获取相机权限")
        compose.onNodeWithText("同意").performClick()
        scenario!!.onActivity {
            val asked = shadowOf(it).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
            // Feeds a denial for the request the activity itself made, with its own request code.
            it.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        assertEquals("申请权限失败，请手动打开", ShadowToast.getTextOfLatestToast())
        // Drains every recorded start: none of them may be the scanner.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == QRActivity::class.java.name })
    }

    /**
     * Adds a forced 1.1.0 release to the server and binds the app's DownLoadService requests to a
     * service built here, since Robolectric does not start bound services itself. It then launches
     * signed in and waits for the update dialog. The returned URL is the APK address that the test
     * maps to a local file.
     */
    private fun forcedUpdate(): String {
        server.data.versions.add(AppVersion().apply { version = "1.1.0"; content = "修复若干问题"; forced = true })
        val service = Robolectric.buildService(DownLoadService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownLoadService::class.java), service.onBind(null))
        launchSignedIn()
        waitFor("立即更新")
        return "${server.apiUrl}/files/app-1.1.0.apk"
    }

    /**
     * Like waitFor, but for conditions outside Compose: every 5 ms it runs whatever the main
     * looper has queued, failing after 10 s.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun forcedUpdateCannotBeClosedAndItsDownloadEndsInTheInstaller() {
        val url = forcedUpdate()
        // A forced update offers no postpone button.
        assertTrue(!shown("以后再说"))
        // A back press on the dialog must not dismiss it either.
        ShadowDialog.getLatestDialog().onBackPressed()
        compose.waitForIdle()
        assertTrue(shown("立即更新"))

        compose.onNodeWithText("立即更新").performClick()
        var install: Intent? = null
        idleUntil("install intent") {
            // Drains recorded starts until one with ACTION_VIEW, the installer intent, is found;
            // starts before it are consumed.
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.let { install = it }
            install != null
        }
        assertEquals(FileUtils.APK_MIME_TYPE, install!!.type)
        // The file the download was saved to, named from the APK URL by the updater's own
        // FileUtils.
        val apk = File(FileUtils.getApkFilePath(app, url))
        assertTrue(install!!.data.toString().endsWith(apk.name))
        // The downloaded APK is read as a zip: its first entry must be version.txt naming 1.1.0.
        ZipInputStream(apk.inputStream()).use { zip ->
            assertEquals("version.txt", zip.nextEntry!!.name)
            assertTrue(zip.readBytes().toString(Charsets.UTF_8).startsWith("versionName=1.1.0"))
        }
    }

    @Test
    fun aFailedDownloadSaysSo() {
        forcedUpdate()
        server.data.versions.removeIf { it.version == "1.1.0" } // the APK is gone: 404
        compose.onNodeWithText("立即更新").performClick()
        // (a home call may have toasted before: wait for this toast itself)
        idleUntil("failure toast") { ShadowToast.getTextOfLatestToast() == "下载失败，请重试" }
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast())
        // After a failed download, the dialog stays, so the user can tap update again.
        assertTrue(shown("立即更新"))
    }
}
