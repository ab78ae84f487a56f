/*
 * Provides reusable Compose pieces for dialogs: a centred title with an optional close button,
 * bottom button bars in one- and two-button forms, a click wrapper, and a progress bar drawn over
 * a rounded surface. Every button bar here is a 53dp column whose first 1dp is a divider line,
 * with the remaining height given to the buttons through weight. Button callbacks are passed
 * straight through, so the caller decides what a click does, including whether the dialog closes.
 */
package com.zx.base_dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zx.base.ktx.clickableNotBg
import com.zx.base.widget.SimpleButton

/**
 * Shorthand for a title with no close button; it delegates with clickClose set to null.
 */
@Composable
fun DialogTitle(title: String) = DialogTitle(title, null)

@Composable
fun DialogTitle(title: String, clickClose: (() -> Unit)?) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Text(
            text = title,
            color = Color(0xFF3C3C3C),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 18.sp
        )
        // A close button is placed only when clickClose is not null. It sits at the end, over the
        // same box as the centred title, so the title stays centred. Its content is the 26dp close
        // icon, inside a 40dp minimum height.
        clickClose?.let { close ->
            SimpleButton(
                onClick = close,
                modifier = Modifier.defaultMinSize(minHeight = 40.dp).align(Alignment.CenterEnd),
                content = closeIcon
            )
        }
    }
}

/**
 * Two-button bar with cancel on the left and sure on the right. Each button gets weight 1f, so the
 * two split the width equally around a 1dp vertical divider. The right label is bold and uses a
 * fixed accent colour, while the left one does not. Both labels fall back to fixed default strings
 * when not passed.
 */
@Composable
fun DialogButton(
    cancel: () -> Unit,
    sure: () -> Unit,
    leftTxt: String = "取消",
    rightTxt: String = "确定"
) {
    Column(
        modifier = Modifier.height(53.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top divider uses 40% alpha, while the vertical divider below uses 60%, so the two
        // lines differ in strength.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(Color(0xFFF7F7F7).copy(alpha = 0.4f))
        )
        // weight(1f) gives the row the 52dp left under the 1dp divider, which lets fillMaxHeight
        // on the buttons fill the bar's full height.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            SimpleButton(onClick = cancel, modifier = Modifier.weight(1f).fillMaxHeight()) {
                Text(
                    text = leftTxt,
                    color = Color(0xFF3C3C3C),
                    fontSize = 18.sp,
                    lineHeight = 18.sp
                )
            }
            Spacer(
                modifier = Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(Color(0xFFF7F7F7).copy(alpha = 0.6f))
            )
            SimpleButton(onClick = sure, modifier = Modifier.weight(1f).fillMaxHeight()) {
                Text(
                    text = rightTxt,
                    color = Color(0xFF00DBBE),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp
                )
            }
        }

    }
}

/**
 * Single-button bar with the callback last, so it can be called with a trailing lambda, for
 * example DialogButton { dismiss() }. The label colour can be overridden, and the text is not bold
 * here.
 */
@Composable
fun DialogButton(rightTxt: String = "确定", color: Color = Color(0xFF00DBBE), sure: () -> Unit) {
    Column(
        modifier = Modifier.height(53.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(Color(0xFFF7F7F7).copy(alpha = 0.6f))
        )
        // The button fills the width and takes all height below the divider through weight.
        SimpleButton(onClick = sure, modifier = Modifier.weight(1f).fillMaxWidth()) {
            Text(
                text = rightTxt,
                color = color,
                fontSize = 18.sp,
                lineHeight = 18.sp
            )
        }
    }
}

/**
 * Two-button bar like the first one, except that leftColor and rightColor have no defaults and
 * must be given. lineColor tints both dividers at the same 40% alpha.
 */
@Composable
fun DialogButton(cancel: () -> Unit, sure: () -> Unit, leftTxt: String = "取消", rightTxt: String = "确定", leftColor: Color, rightColor: Color, lineColor: Color = Color.Gray) {
    Column(
        modifier = Modifier.height(53.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(lineColor.copy(alpha = 0.4f))
        )
        // This row has no weight, unlike the first two-button bar, and aligns its children to the
        // top instead of centring them vertically.
        Row(
            verticalAlignment = Alignment.Top
        ) {
            SimpleButton(onClick = cancel, modifier = Modifier.weight(1f).fillMaxHeight()) {
                Text(
                    text = leftTxt,
                    color = leftColor,
                    fontSize = 18.sp,
                    lineHeight = 18.sp
                )
            }
            Spacer(
                modifier = Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(lineColor.copy(alpha = 0.4f))
            )
            SimpleButton(onClick = sure, modifier = Modifier.weight(1f).fillMaxHeight()) {
                Text(
                    text = rightTxt,
                    color = rightColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp
                )
            }
        }
    }
}

/**
 * Wraps content in a centred Box whose click goes through clickableNotBg. When enabled is false,
 * the handler returns before onClick, but the click modifier stays attached. The default modifier
 * sets a 40dp minimum height. Passing any modifier replaces it, so a caller that wants that
 * minimum must add it again. The inner Box re-centres the content and supplies the BoxScope
 * receiver for the content lambda.
 */
@Composable
fun SimpleButton(onClick: () -> Unit, modifier: Modifier = Modifier.defaultMinSize(minHeight = 40.dp), enabled: Boolean = true, content: @Composable BoxScope.() -> Unit) {
    Box(modifier = modifier.clickableNotBg {
        if (!enabled) return@clickableNotBg
        onClick()
    }, contentAlignment = Alignment.Center) {
        Box(contentAlignment = Alignment.Center, content = content)
    }
}

/**
 * The Surface paints backgroundColor as the track, and the fill is drawn over it from the left
 * edge as the fraction progress.value of the full width. For example, a 200px width with progress
 * 0.25 gives a 50px fill. Because progress.value is read in the draw lambda, a change redraws the
 * bar without recomposing it. The clip keeps the fill inside the rounded corners.
 */
@Composable
fun ProgressBar(modifier: Modifier, progress: State<Float>, color: Color, cornerRadius: Dp, backgroundColor: Color) {
    Surface(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .drawWithContent {
                // Draw the surface content first.
                drawContent()
                // Calculate the width of the progress bar based on the progress value.
                val width = size.width * progress.value
                // Draw a rectangle representing the progress bar.
                drawRect(
                    color = color,
                    size = size.copy(width = width)
                )
            },
        shape = RoundedCornerShape(cornerRadius),
        color = backgroundColor
    ) {
    }
}
