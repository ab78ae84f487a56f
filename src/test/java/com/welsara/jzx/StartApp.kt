package com.welsara.jzx

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stub.backend.AgentServer

/**
 * The start command (README "Start", run with java on the test class path): the back-end stand-in, then the app under Robolectric through
 * its manifest's launcher; prints the first screen's texts and draws it to target/start.png.
 */
fun main() {
    System.setProperty("java.awt.headless", "true")
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val server = AgentServer().start()
    println("back-end stand-in: ${server.apiUrl}")
    System.setProperty("start.api", server.apiUrl)
    System.setProperty("start.web", server.webUrl)
    val result = JUnitCore.runClasses(StartRun::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Run by main only (surefire's name patterns leave it out). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        BaseUrlHelper.setPre(PreViewBean("local", System.getProperty("start.api"), System.getProperty("start.web"), "本机"))
        val app = ApplicationProvider.getApplicationContext<Application>()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        ActivityScenario.launch<Activity>(main.setClassName(info.packageName, info.name)).use { scenario ->
            compose.waitUntil(10_000) { texts().isNotEmpty() }
            compose.mainClock.advanceTimeBy(1_000)
            var size = 0 to 0
            scenario.onActivity { size = it.window.decorView.width to it.window.decorView.height }
            println("first screen (${info.name}):")
            texts().forEach { println("  " + it.second) }
            draw(size.first, size.second, File("target/start.png"))
            println("screenshot: target/start.png")
        }
    }

    private fun roots() = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun label(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
        ?: n.config.getOrNull(SemanticsProperties.EditableText)?.text

    private fun texts() = roots().flatMap { all(it) }.mapNotNull { n -> label(n)?.takeIf { it.isNotBlank() }?.let { n to it } }

    // The semantics tree drawn as it lies out: element frames, images and texts; dialogs centred.
    private fun draw(w: Int, h: Int, file: File) {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.fillRect(0, 0, w, h)
        roots().forEachIndexed { i, root ->
            val r = root.boundsInRoot
            val dx = if (i == 0) 0 else ((w - r.width) / 2).toInt()
            val dy = if (i == 0) 0 else ((h - r.height) / 2).toInt()
            if (i > 0) {
                g.color = Color(0, 0, 0, 90); g.fillRect(0, 0, w, h)
                g.color = Color.WHITE; g.fillRect(dx, dy, r.width.toInt(), r.height.toInt())
            }
            for (n in all(root)) {
                val b = n.boundsInRoot
                val x = dx + b.left.toInt(); val y = dy + b.top.toInt()
                val text = label(n)
                if (n.config.getOrNull(SemanticsProperties.ContentDescription) != null && text == null) {
                    g.color = Color(3, 218, 197, 70); g.fillRect(x, y, b.width.toInt(), b.height.toInt())
                } else if (n.config.getOrNull(SemanticsProperties.Role) != null || n.config.contains(SemanticsProperties.Focused)) {
                    g.color = Color(200, 200, 210); g.drawRect(x, y, b.width.toInt(), b.height.toInt())
                }
                val layout = mutableListOf<TextLayoutResult>()
                n.config.getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.invoke(layout)
                layout.firstOrNull()?.let { t ->
                    // Robolectric's text measure is not a real one: lines are broken by the PNG's
                    // font, across the button the text sits in, else across its screen row; long
                    // texts shrink to their box
                    val d = t.layoutInput.density
                    val button = generateSequence(n.parent) { it.parent }.firstOrNull { it.config.contains(SemanticsProperties.Role) }
                    val left = dx + (button?.boundsInRoot?.left ?: b.left).toInt()
                    val width = button?.boundsInRoot?.width?.toInt() ?: (r.width - 2 * b.left).toInt().coerceAtLeast(b.width.toInt())
                    var size = (t.layoutInput.style.fontSize.value * d.fontScale * d.density).toInt()
                    var lines: List<String>
                    do {
                        g.font = Font("Noto Serif CJK SC", Font.PLAIN, size--)
                        lines = wrap(t.layoutInput.text.text, g, if (t.layoutInput.text.length > 20) width else Int.MAX_VALUE)
                    } while (lines.size > 1 && lines.size * g.fontMetrics.height > b.height && size > 10)
                    g.color = Color(40, 40, 50)
                    lines.forEachIndexed { k, line ->
                        val lx = if (button != null) left + (width - g.fontMetrics.stringWidth(line)) / 2 else left
                        g.drawString(line, lx, y + g.fontMetrics.ascent + k * g.fontMetrics.height)
                    }
                }
            }
        }
        g.dispose()
        file.parentFile.mkdirs()
        ImageIO.write(img, "png", file)
    }


    private fun wrap(text: String, g: java.awt.Graphics2D, width: Int): List<String> {
        val out = mutableListOf<String>()
        var line = ""
        for (c in text + "\n") {
            if (c == '\n' || g.fontMetrics.stringWidth(line + c) > width) { out += line; line = "" }
            if (c != '\n') line += c
        }
        return out
    }
}
