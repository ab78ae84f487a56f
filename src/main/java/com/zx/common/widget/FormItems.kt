/*
 * Compose form-row widgets for label/value rows, an empty-state panel and two InputItem shortcuts.
 * Both shortcuts forward to the InputItem overload that takes num, bottom, text or onTextChange.
 * One shortcut wires a click callback. The other binds a MutableState so typed text is written
 * back and re-read on recomposition. LeftRightItem lays out a label, a value or placeholder, an
 * optional arrow and an optional divider. EmptyView stacks an image and a caption by fixed
 * offsets.
 */
package com.zx.common.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.base.ktx.clickableNotBg
import com.zx.common.R
import com.zx.common.theme.pingFangFamily

@Composable
fun InputItem(
    left: String,

    className: String,

    placeholder: String,

    isRed: Boolean,

    onClick: () -> Unit

    ) {
    // Fixes num to 1 and bottom to empty, and wraps onClick in a new lambda rather than passing it
    // through.
    return InputItem(left = left , num = 1 , bottom = "" , className = className , placeholder = placeholder , isRed = isRed , onClick = { onClick.invoke() } )
}

@Composable
fun InputItem(
    left: String,

    inputText: MutableState<String>,

    className: String,

    placeholder: String

    ) {

    // Reading inputText.value here subscribes this composable to the state, so each write from
    // onTextChange recomposes the field with the new text; isRed is always false in this form.
    return InputItem(left = left , text = inputText.value , num = 1 , bottom = "" , className = className , placeholder = placeholder , isRed = false , onTextChange = { inputText.value = it } )
}

@Composable
fun LeftRightItem(
    left: String,

    right: String,

    showDivider: Boolean = true,

    placeholder: String = "",

    showArrow: Boolean = false,

    rightColor: Color = MaterialTheme.colorScheme.secondary,

    leftColor: Color =MaterialTheme.colorScheme.tertiary,

    backgroundColor: Color = Color.White,

    onClick: () -> Unit = {}

    ) {

    // Background sits on the outer Box, so it also fills the 20dp side padding, not just the
    // clickable content.
    Box(modifier = Modifier.background(backgroundColor)) {
        // Padding is applied before clickableNotBg, so the 20dp side strips are not part of the
        // touch area, and the divider below is inset by the same 20dp.
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp, 0.dp)
                .clickableNotBg {
                    onClick.invoke()
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = left,
                    color = leftColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = pingFangFamily
                )
                // The weighted spacer takes all free width, pushing the value (and arrow) to the
                // row's end.
                Spacer(Modifier.weight(1f))

                // Box overlays the placeholder on the value Text at the same top-start point
                // instead of adding a second column.
                Box(contentAlignment = Alignment.TopStart) {
                    Text(
                        text = right,
                        color = rightColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = pingFangFamily
                    )

                    // isBlank also matches whitespace such as "  ", so the placeholder shows over
                    // a value that draws nothing visible.
                    if (right.isBlank()) {
                        Text(
                            text = placeholder,
                            color = MaterialTheme.colorScheme.onSecondary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = pingFangFamily
                        )
                    }
                }

                // Both the 8dp gap and the arrow depend on showArrow, so hiding the arrow leaves
                // no trailing gap.
                if (showArrow) Spacer(Modifier.width(8.dp))

                if (showArrow) Image(
                    painter = painterResource(id = R.mipmap.arrow_right),
                    contentDescription = "more",
                    modifier = Modifier.size(6.dp, 10.dp)
                )
            }

            // Divider is 0.5dp and drawn below the padded row, inside the column.
            if (showDivider) {
                HorizontalDivider(
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.outlineVariant,
                )
            }
        }
    }
}

/**
 * The image appears 50dp below the top and centered, with the content text below it.
 */
@Composable
fun EmptyView(
    content: String = stringResource(id = R.string.empty_description)
) {
    Box(
        modifier = Modifier.fillMaxSize().background(Color.White),
        contentAlignment = Alignment.TopCenter
    ) {
        Image(
            modifier = Modifier
                .padding(top = 50.dp, bottom = 16.dp)
                .size(120.dp),
            painter = painterResource(id = R.mipmap.ic_empty_box),
            contentDescription = "empty"
        )
        // 186dp equals 50 top padding + 120 image + 16 bottom padding, so the caption starts right
        // under the image; changing either image padding or size needs this value updated.
        Text(text = content, modifier = Modifier.padding(top = 186.dp), color = MaterialTheme.colorScheme.tertiary, fontSize = 14.sp)
    }
}
