package com.zx.double_recording.screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.util.Base64
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.zx.base.utils.ToastUtils
import com.zx.base.widget.BackIcon
import com.zx.base.widget.GradientButton
import com.zx.base.widget.TitleBar
import com.zx.double_recording.DRRoute
import com.zx.double_recording.vm.PreviewVM
import java.io.File

/**
 * 手写签名：手指在画板上画出的笔画存为 PNG，经 PreviewVM.saveMerchantSign 上传（signData 为 PNG 的
 * Base64），成功后刷新预览并返回。
 */
@Composable
fun SignScreen(navController: NavHostController) {
    val context = LocalContext.current
    // 与预览页共用一个 PreviewVM，保存后预览页直接刷新
    val owner = remember { runCatching { navController.getBackStackEntry(DRRoute.Preview.route) }.getOrNull() }
    // getBackStackEntry throws when Preview is not on the back stack. runCatching turns that into
    // null, and this screen then gets its own PreviewVM, so no preview is refreshed.
    val vm: PreviewVM = if (owner != null) viewModel(owner) else viewModel()
    // Finished strokes and the stroke in progress are kept apart. Each finished stroke is a copy
    // of current taken when the drag ends.
    val strokes = remember { mutableStateListOf<List<Offset>>() }
    val current = remember { mutableStateListOf<Offset>() }
    // The pad size in pixels. Touch points are relative to the same box, so the saved PNG matches
    // what was drawn.
    val size = remember { mutableStateOf(IntSize.Zero) }
    // The width is converted to pixels once, so the screen and the PNG draw strokes of the same
    // width.
    val strokeWidth = with(LocalDensity.current) { 4.dp.toPx() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        TitleBar(left = { BackIcon { navController.popBackStack() } }, text = "手写签名")
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(16.dp)
                .border(1.dp, Color.LightGray)
                .onSizeChanged { size.value = it }
                .testTag("signPad")
                .pointerInput(Unit) {
                    // Each drag is one stroke. Start resets current, and end or cancel moves a
                    // copy into strokes, so a cancelled drag keeps its points.
                    detectDragGestures(
                        onDragStart = { current.clear(); current.add(it) },
                        onDragEnd = { strokes.add(current.toList()); current.clear() },
                        onDragCancel = { strokes.add(current.toList()); current.clear() }
                    ) { change, _ ->
                        current.add(change.position)
                    }
                }
        ) {
            (strokes + listOf(current.toList())).forEach { points ->
                if (points.isEmpty()) return@forEach
                // current is drawn after the finished strokes, so the stroke in progress shows
                // while the finger moves.
                val path = Path()
                path.moveTo(points[0].x, points[0].y)
                points.drop(1).forEach { path.lineTo(it.x, it.y) }
                drawPath(
                    path, Color.Black,
                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)
                )
            }
        }
        Row(modifier = Modifier.padding(16.dp)) {
            GradientButton(modifier = Modifier.weight(1f), text = "清除") {
                // Only finished strokes are cleared. current is already empty between drags.
                strokes.clear()
            }
            Spacer(modifier = Modifier.width(16.dp))
            GradientButton(modifier = Modifier.weight(1f), text = "确定") {
                // An empty pad is refused before any file is written or request sent.
                if (strokes.isEmpty()) {
                    ToastUtils.normal("请先签名")
                    return@GradientButton
                }
                val file = saveSignPng(context, strokes, size.value, strokeWidth)
                // NO_WRAP keeps the Base64 on a single line with no line breaks.
                val signData = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                vm.saveMerchantSign(signData) {
                    // On success the PreviewVM reloads before the pop, so the preview already
                    // shows the new signature.
                    vm.getData()
                    navController.popBackStack()
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/** 把笔画画到白底位图上，存为 PNG 文件 */
private fun saveSignPng(context: Context, strokes: List<List<Offset>>, size: IntSize, strokeWidth: Float): File {
    // coerceAtLeast(1) covers a zero size before the first layout, since createBitmap rejects a
    // zero width or height.
    val bitmap = Bitmap.createBitmap(size.width.coerceAtLeast(1), size.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    // The background is filled white, so the PNG has no transparent areas.
    canvas.drawColor(android.graphics.Color.WHITE)
    val paint = Paint().apply {
        color = android.graphics.Color.BLACK
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
    }
    // Empty strokes are skipped because points[0] would throw on them.
    strokes.filter { it.isNotEmpty() }.forEach { points ->
        val path = android.graphics.Path()
        path.moveTo(points[0].x, points[0].y)
        points.drop(1).forEach { path.lineTo(it.x, it.y) }
        canvas.drawPath(path, paint)
    }
    // The timestamped name gives each save a new file in the cache directory.
    val file = File(context.cacheDir, "sign_${System.currentTimeMillis()}.png")
    // PNG is lossless, so the quality value of 100 has no effect.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The bitmap is freed once the file is written. Only the file is returned.
    bitmap.recycle()
    return file
}
