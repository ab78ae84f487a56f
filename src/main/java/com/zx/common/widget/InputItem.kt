package com.zx.common.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.base.ktx.clickableNotBg
import com.zx.common.R
import com.zx.common.theme.pingFangFamily

/**
 * A form row to pick from: left label (a red star in front when isRed marks it required), the
 * chosen className at the end, or placeholder while none is chosen, in at most num lines; bottom
 * is a note under the row. Tapping the row calls onClick.
 */
@Composable
fun InputItem(
    left: String,
    num: Int,
    bottom: String,
    className: String,
    placeholder: String,
    isRed: Boolean,
    onClick: () -> Unit
) {
    // The click modifier comes first in the frame, ahead of its background and padding, so the
    // whole row, margins included, is tappable.
    InputItemFrame(left, bottom, isRed, Modifier.clickableNotBg { onClick() }) {
        // Weight 1f gives the text the space left after the label and arrow, and with num 1 it
        // ellipsizes on one line.
        Text(
            text = className.ifBlank { placeholder },
            modifier = Modifier.weight(1f),
            color = if (className.isBlank()) MaterialTheme.colorScheme.onSecondary else MaterialTheme.colorScheme.secondary,
            fontSize = 15.sp,
            fontFamily = pingFangFamily,
            textAlign = TextAlign.End,
            maxLines = num,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(Modifier.width(8.dp))
        Image(painter = painterResource(id = R.mipmap.arrow_right), contentDescription = "more", modifier = Modifier.size(6.dp, 10.dp))
    }
}

/**
 * A form row to type in: text is edited in place (hint placeholder) and each edit goes to
 * onTextChange; className follows the field (a unit such as 元), num caps the typed length at num
 * times 30 characters.
 */
@Composable
fun InputItem(
    left: String,
    text: String,
    num: Int,
    bottom: String,
    className: String,
    placeholder: String,
    isRed: Boolean,
    onTextChange: (String) -> Unit
) {
    // No click modifier is passed, so taps go to the text field rather than to a row action.
    InputItemFrame(left, bottom, isRed, Modifier) {
        // Right-aligned at CenterEnd, so the hint and typed text sit against the end, away from
        // the label.
        NullInput(
            modifier = Modifier.weight(1f),
            value = text,
            onValueChange = onTextChange,
            hint = placeholder,
            maxLength = 30 * num,
            fontSize = 15.sp,
            hintFontSize = 15.sp,
            textAlign = TextAlign.Right,
            alignment = Alignment.CenterEnd
        )
        // The 8dp gap appears only with a unit, so a blank className leaves the field flush with
        // the end.
        if (className.isNotBlank()) {
            Spacer(Modifier.width(8.dp))
            Text(text = className, color = MaterialTheme.colorScheme.secondary, fontSize = 15.sp, fontFamily = pingFangFamily)
        }
    }
}

/**
 * Shared layout for both InputItem rows. The caller's modifier is applied first, so it wraps the
 * white background and the padding.
 */
@Composable
private fun InputItemFrame(
    left: String,
    bottom: String,
    isRed: Boolean,
    modifier: Modifier,
    end: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit
) {
    Column(modifier = modifier.background(Color.White).padding(horizontal = 20.dp)) {
        Row(modifier = Modifier.padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The star comes straight before the label, with no gap and without pingFang.
            if (isRed) Text(text = "*", color = MaterialTheme.colorScheme.error, fontSize = 15.sp)
            Text(text = left, color = MaterialTheme.colorScheme.tertiary, fontSize = 15.sp, fontFamily = pingFangFamily)
            // Keeps 16dp between the label and the end content.
            Spacer(Modifier.width(16.dp))
            end()
        }
        // A blank note adds nothing, so the divider follows the row directly.
        if (bottom.isNotBlank()) {
            Text(
                text = bottom,
                modifier = Modifier.padding(bottom = 10.dp),
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 12.sp,
                fontFamily = pingFangFamily
            )
        }
        // Inside the 20dp padding, so the divider stops short of both edges.
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
    }
}
