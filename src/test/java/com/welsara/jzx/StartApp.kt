/*
 * Starts the stub back-end and passes its URLs to a Robolectric run through system properties.
 * That run launches the app's launcher activity, prints the texts of the first screen and saves a
 * screenshot. main and StartRun must share one JVM: main sets start.api and start.web before
 * JUnitCore runs StartRun, and start() reads them. The texts come from walking every unmerged
 * Compose semantics tree. The screenshot comes from drawing the decor view, and any dialog that is
 * showing, onto one bitmap.
 */
package com.welsara.jzx

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.backend.AgentServer

/**
 * The start command (README "Start", run with java on the test class path): the back-end stand-in, then the app under Robolectric through
 * its manifest's launcher; prints the first screen's texts and writes a screenshot to target/start.png.
 */
fun main() {
    // Set before Robolectric loads anything in this JVM, so the run uses the plain android jars
    // rather than preinstrumented ones.
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val server = AgentServer().start()
    println("back-end stand-in: ${server.apiUrl}")
    System.setProperty("start.api", server.apiUrl)
    System.setProperty("start.web", server.webUrl)
    // Runs StartRun synchronously, so the server stays up until the run returns; the stack trace
    // of each failure is printed afterwards.
    val result = JUnitCore.runClasses(StartRun::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    // The exit code is 0 only when the run had no failures; exitProcess also ends any threads
    // still alive after the run.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Run by main only (surefire's name patterns leave it out). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {
    /**
     * An empty compose rule launches no activity of its own, so it sees whatever Compose content
     * the launched activity sets.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        BaseUrlHelper.setPre(PreViewBean("local", System.getProperty("start.api"), System.getProperty("start.web"), "本机"))
        val app = ApplicationProvider.getApplicationContext<Application>()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the run unless exactly one activity in the package answers MAIN/LAUNCHER;
        // its name then makes the intent explicit.
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        ActivityScenario.launch<Activity>(main.setClassName(info.packageName, info.name)).use { scenario ->
            compose.waitUntil(10_000) { texts().isNotEmpty() }
            // Once the first text is present, one more second on the Compose test clock lets
            // animations and delayed content settle before printing.
            compose.mainClock.advanceTimeBy(1_000)
            println("first screen (${info.name}):")
            texts().forEach { println("  $it") }
            scenario.onActivity { draw(it, File("target/start.png")) }
            println("screenshot: target/start.png")
        }
    }

    /**
     * Takes every root, including those of dialogs and pop-ups, from the unmerged tree, so each
     * text node is seen on its own.
     */
    private fun roots() = compose.onAllNodes(isRoot(), useUnmergedTree = true)

    /**
     * Depth-first with the parent before its children: the node, then all of its descendants.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * A node's Text parts are joined with spaces; a node without Text falls back to its
     * EditableText. Absent or blank results are dropped.
     */
    private fun texts() = roots().fetchSemanticsNodes().flatMap { all(it) }.mapNotNull { n ->
        (n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") ?: n.config.getOrNull(SemanticsProperties.EditableText)?.text)
            ?.takeIf { it.isNotBlank() }
    }

    // The screen drawn with native graphics, and a shown dialog centred over a dim.
    private fun draw(activity: Activity, file: File) {
        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; under native graphics mode the draw
        // below renders real pixels.
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        screen.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            canvas.drawColor(0x5A000000)
            // Centres the dialog. For example, a 1080x2160 screen (360x720dp at xhdpi) and a
            // 900x600 dialog give an offset of (90, 780).
            canvas.translate((shot.width - dialog.width) / 2f, (shot.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        // Creates target/ when it is missing; the path is relative to the working directory.
        file.parentFile.mkdirs()
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
