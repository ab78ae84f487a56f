/*
 * Wraps BasicTextField so that each keyboard edit, and each string dropped into pending, runs
 * through the same steps: filterStr with digits, truncation to maxLength, optional filterEmoji,
 * then storage in textFieldValueState. The stored string decides whether the hint is drawn, while
 * the field itself shows the caller's value. The caller must therefore write the string it
 * receives in onValueChange back into value for the field to change.
 */
package com.zx.common.widget

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.zx.common.theme.pingFangFamily

// A text field that filters its input by digits, length and emoji.
@Composable
fun NullInput(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: ((String) -> Unit),
    hint: String,
    // Shown while empty when hint is blank.
    holder: String = "",
    maxLength: Int = 30,
    // 0123456789
    digits: String = "",

    options: KeyboardOptions = KeyboardOptions.Default,
    transformation: VisualTransformation = VisualTransformation.None,
    pending: MutableState<String>? = null,
    noEmoji: Boolean = false,
    singleLine: Boolean = false,
    textFieldValueState: MutableState<String> = rememberSaveable { mutableStateOf(value) },
    fontSize: TextUnit = 14.sp,
    hintFontSize: TextUnit = 14.sp,
    textColor: Color = MaterialTheme.colorScheme.onSecondary,
    fontWeight: FontWeight = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Left,
    alignment: Alignment = Alignment.CenterStart,
    hintFontWeight: FontWeight = FontWeight.Medium
) {
    // Runs on every recomposition, so the state always restarts from the caller's value and a
    // filtered string only lasts until the next recomposition.
    textFieldValueState.value = value
    val textStyle = LocalTextStyle.current.copy(
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = pingFangFamily,
        textAlign = textAlign,
    )
    // Remembered so the same requester stays attached across recompositions.
    val focusRequester = remember { FocusRequester() }
    if (pending != null) {
        // Restarts whenever pending.value changes, including after it is reset to an empty string
        // further down.
        LaunchedEffect(key1 = pending.value) {
            // Skips the rerun caused by that reset, and any blank text dropped into pending.
            if (pending.value.isNotBlank()) {
                var s = filterStr(pending.value, digits)
                // With the default maxLength of 30, a 45-character result keeps only its first 30
                // characters.
                if (s.length >= maxLength) {
                    s = s.take(maxLength)
                }
                textFieldValueState.value = if (noEmoji) filterEmoji(s) else s
                // Compares against s before emoji filtering, yet passes on the stored string,
                // which may have emoji removed.
                if (value != s)
                    onValueChange(textFieldValueState.value)
                // Clears pending so the same text can be injected again later.
                pending.value = ""
            }
        }
    }
    // The shown text is value, not the filtered state.
    BasicTextField(
        modifier = modifier
            .focusRequester(focusRequester = focusRequester)
            .fillMaxWidth()
            .focusable(),
        //设置输入框自动填充的值
        value = value,
        onValueChange = {
            var s = filterStr(it, digits)
            if (s.length >= maxLength) {
                s = s.take(maxLength)
            }
            textFieldValueState.value = if (noEmoji) filterEmoji(s) else s
            if (value != s)
                onValueChange(textFieldValueState.value)
        },
        singleLine = singleLine,
        textStyle = textStyle,
        keyboardOptions = options,
        visualTransformation = transformation,
        // 设置未输入时的提示文字
        decorationBox = {
            Box(contentAlignment = alignment) {
                // Uses the stored string, so the hint reacts as soon as the state is written.
                if (textFieldValueState.value.isEmpty()) {
                    Text(
                        text = hint.ifBlank { holder },
                        fontSize = hintFontSize,
                        fontWeight = hintFontWeight,
                        color = textColor
                    )
                }
                // Draws the inner field in the same Box, on top of the hint.
                it()
            }
        }
    )
}
