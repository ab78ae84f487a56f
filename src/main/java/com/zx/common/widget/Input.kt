/*
 * Provides Compose text inputs whose edits pass through string filters before they reach the
 * caller. filterStr keeps only allowed characters, getNumber shapes an amount with one dot and a
 * capped number of decimals, and filterEmoji strips code points above U+FFFF. Input, NumberInput
 * and InputFrame always show the value argument. Each of them filters and length-caps every edit,
 * then reports it through onValueChange only when it differs from value, so the caller must pass
 * the result back as value for it to appear. Input2 instead reads and writes a TextFieldValue
 * state itself, and NumberInput can also take text pushed in through a state, which it filters,
 * applies and clears.
 */
package com.zx.common.widget

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.common.theme.pingFangFamily
import java.util.regex.Pattern

/**
 * Letters and digits in a form that can be passed as digits to filterStr, so that only ASCII
 * alphanumerics are kept.
 */
const val INPUT_DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

/**
 * Scratch buffer shared by every filterStr call; its content is only valid until the next call,
 * which is why filterStr returns toString() rather than the buffer.
 */
val filterBuffer = StringBuffer()
/**
 * Matches any code point above U+FFFF; Java regex reads a surrogate pair as one code point, so a
 * match removes the whole pair.
 */
var emojiPattern: Pattern = Pattern.compile("[^\\u0000-\\uFFFF]")

// 只保留 digits 中出现的字符，digits 为空时原样返回
fun filterStr(it: String, digits: String): String {
    return if (digits.isNotEmpty()) with(filterBuffer) {
        // Clears whatever the previous call left in the shared buffer.
        delete(0, length)
        // Each character is compared with every entry of digits and appended once per match, so a
        // character listed twice in digits comes out twice. Example: filterStr("1a2.b",
        // "1234567890.") gives "12.".
        for (i in it.indices) {
            val c = it[i]
            for (digit in digits.indices) {
                if (c == digits[digit]) {
                    append(c)
                }
            }
        }
        toString()
    } else it
}

/**
 * 过滤金额
 */

public fun getNumber(it: String, decimal: Int = 2): String {
    var it = it
    // Kotlin's String.replaceFirst here is literal, not regex, and removes only one leading dot:
    // ".5" becomes "5".
    if (it.startsWith(".")) {
        it = it.replaceFirst(".", "")
    }
    var dotNums = 0
    for (i in it.indices) {
        if (it[i] == '.') {
            dotNums++
        }
    }
    if (dotNums > 1) {
        for (x in 0..dotNums - 2) {
            val first = it.lastIndexOf(".")
            it = it.replaceRange(first, first + 1, "")
        }
    }
    if (it.contains(".")) { // 是否已经截取到小数点的，小数点后只保留 decimal 位
        // With decimal 2, "1.234" becomes "1.23". With decimal 0, "1.5" becomes "1." because the
        // dot is kept. A trailing dot as in "12." leaves an empty fraction and stays, so the dot
        // can be typed before the decimals.
        val num = it.split(".")[1]
        if (num.length > decimal) {
            val integerPart = it.split(".")[0]
            it = "${integerPart}.${num.take(decimal)}"
        }

    }
    return it
}

public fun filterEmoji(source: String): String {
    val emoji = emojiPattern.matcher(source)
    // replaceAll resets the matcher first, so the match already found by find() is removed too;
    // without a match the same string object is returned.
    return if (emoji.find()) {
        emoji.replaceAll("")
    } else source
}

/**
 * Text field controlled by value: the shown text is always value. Example with digits "0123456789"
 * and value "12": typing "a" gives "12a", which filters to "12". That equals value, so no callback
 * fires and the field stays "12".
 */
@Composable
fun Input(
    value: String,
    modifier: Modifier = Modifier
        .height(56.dp)
        .fillMaxWidth(),
    hint: String,
    onValueChange: (String) -> Unit,
    state: MutableState<String> = rememberSaveable { mutableStateOf(value) },
    options: KeyboardOptions = KeyboardOptions.Default,
    actions: KeyboardActions = KeyboardActions.Default,
    digits: String = "",
    maxLength: Int = Int.MAX_VALUE,
    transformation: VisualTransformation = VisualTransformation.None,
    showHint: Boolean = true,
    fontSize: TextUnit = 18.sp,
    hintFontSize: TextUnit = 16.sp,
    showDivider: Boolean = true,
    textAlign: TextAlign = TextAlign.Left,
    singleLine: Boolean = true,
    trailing: (@Composable () -> Unit)? = null,
    textHeight: TextUnit = TextUnit.Unspecified,
    bold: Boolean = true,
    showClear: Boolean = false
) {
    // Overwrites state from value on every composition, so an edit written to state below lasts
    // only until the next composition unless the caller passes it back as value.
    state.value = value
    Column {
        var style = LocalTextStyle.current.copy(
            color = MaterialTheme.colorScheme.secondary,
            fontSize =fontSize,
            fontWeight = if (bold) FontWeight.Medium else FontWeight.Normal,
            fontFamily = pingFangFamily,
            textAlign = textAlign,
            lineHeight = textHeight
        )
        // Each edit is filtered to digits, cut to maxLength characters, stored in state, and
        // reported only when it differs from value. maxLength must not be negative, since take
        // throws on a negative count.
        BasicTextField(
            value = value,
            onValueChange = {
                var it = filterStr(it, digits)
                if (it.length >= maxLength) it = it.take(maxLength)
                state.value = it
                if (value != it) onValueChange(state.value)
            },
            modifier = modifier,
            textStyle = style,
            singleLine = singleLine,
            visualTransformation = transformation,
            keyboardOptions = options,
            keyboardActions = actions,
            decorationBox = { innerTextField ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                    // The hint is drawn beneath the Row and blanked once state holds text; because
                    // state is reset from value each composition, in effect it follows value.
                    if (showHint) {
                        Text(
                            text = if (state.value.isNotEmpty()) "" else hint,
                            color = MaterialTheme.colorScheme.onSecondary,
                            style = MaterialTheme.typography.titleLarge,
                            fontFamily = pingFangFamily,
                            fontSize = hintFontSize
                        )
                    }
                    Row(
                        modifier = Modifier.padding(end = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f) gives the inner text field all the width left after the clear
                        // mark and the trailing content.
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                            innerTextField()
                        }
                        // The clear mark empties the field through onValueChange, like typing would.
                        if (showClear && value.isNotEmpty()) {
                            // It does not write state; the field empties only once the caller
                            // passes "" back as value.
                            Text(
                                text = "✕",
                                color = MaterialTheme.colorScheme.onSecondary,
                                fontSize = hintFontSize,
                                modifier = Modifier.padding(horizontal = 8.dp).clickable { onValueChange("") }
                            )
                        }
                        Box(contentAlignment = Alignment.Center) { trailing?.invoke() }
                    }
                }
            }
        )
        if (showDivider) {
            HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

/**
 * Amount field controlled by value like Input. Only digits and dots pass; getNumber then keeps one
 * dot and at most decimals digits after it, and the result is cut to maxLength. Example with
 * decimals 2: typing "1,2.345" gives "12.345", then "12.34".
 */
@Composable
fun NumberInput(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    maxLength: Int = 30,
    state: MutableState<String>? = null,
    decimals: Int = 2,
    fontSize: TextUnit = 14.sp,
    hintFontSize: TextUnit = 14.sp,
    textAlign: TextAlign = TextAlign.Left,
    alignment: Alignment = Alignment.CenterStart
) {
    val style = LocalTextStyle.current.copy(
        color = MaterialTheme.colorScheme.secondary,
        fontSize =fontSize,
        fontWeight = FontWeight.Medium,
        fontFamily = pingFangFamily,
        textAlign = textAlign
    )
    val requester = remember {
        FocusRequester()
    }
    // Remembered once from the first value. It changes only through edits and text pushed via
    // state; the hint follows value itself.
    val textState = remember {
        mutableStateOf(value)
    }
    // Passing null leaves out the push path entirely; with a state, the effect restarts each time
    // state.value changes.
    if (state != null) {
        // 外部写入的内容经过过滤后应用到输入框，然后清空
        LaunchedEffect(key1 = state.value, block = {
            if (state.value.isNotBlank()) {
                // Pushed text goes through the same digit-and-dot filter, amount rule and length
                // cap as typed text.
                var it = getNumber(filterStr(state.value, "1234567890."), decimals)
                if (it.length >= maxLength) it = it.take(maxLength)
                textState.value = it
                // Compares with value, not the earlier textState, so the caller hears of pushed
                // text whenever it differs from what the field shows.
                if (value != textState.value) {
                    onValueChange(textState.value)
                }
                // Clearing changes the effect key, so the effect runs once more, finds blank text
                // and does nothing. It also lets the same text be pushed twice in a row, since
                // each push is a new change away from "".
                state.value = ""
            }
        })
    }
    // Decimal only picks the soft keyboard layout; the filter in onValueChange is what limits the
    // characters.
    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    // As in Input, the field shows value and reports a filtered edit only when it differs from
    // value.
    BasicTextField(
        value = value,
        onValueChange = {
            var it = getNumber(filterStr(it, "1234567890."), decimals)
            if (it.length >= maxLength) it = it.take(maxLength)
            textState.value = it
            if (value != textState.value) onValueChange(textState.value)
        },
        modifier = modifier
            .focusRequester(requester)
            .fillMaxWidth()
            .focusable(),
        singleLine = true,
        textStyle = style,
        keyboardOptions = keyboardOptions,
        decorationBox = { innerTextField ->
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = alignment) {
                Text(
                    text = if (value.isNotEmpty()) "" else hint,
                    color = MaterialTheme.colorScheme.onSecondary,
                    style = MaterialTheme.typography.titleLarge,
                    fontFamily = pingFangFamily,
                    fontSize = hintFontSize
                )
                innerTextField()
            }
        }
    )
}

/**
 * Unlike Input, the caller owns the text through state and gets no callback; the field reads state
 * and writes every filtered edit back to it. The default state is kept with remember, not
 * rememberSaveable as in Input.
 */
@Composable
fun Input2(
    state: MutableState<TextFieldValue> = remember { mutableStateOf(TextFieldValue()) },
    modifier: Modifier = Modifier
        .height(56.dp)
        .fillMaxWidth(),
    hint: String,
    options: KeyboardOptions = KeyboardOptions.Default,
    actions: KeyboardActions = KeyboardActions.Default,
    digits: String = "",
    maxLength: Int = Int.MAX_VALUE,
    transformation: VisualTransformation = VisualTransformation.None,
    showHint: Boolean = true,
    fontSize: TextUnit = 18.sp,
    hintFontSize: TextUnit = 16.sp,
    showDivider: Boolean = true,
    textAlign: TextAlign = TextAlign.Left,
    singleLine: Boolean = true,
    trailing: (@Composable () -> Unit)? = null
) {
    // The weight is fixed at Medium; there is no bold switch as in Input.
    var style = LocalTextStyle.current.copy(
        color = MaterialTheme.colorScheme.secondary,
        fontSize = fontSize,
        fontWeight = FontWeight.Medium,
        fontFamily = pingFangFamily,
        textAlign = textAlign
    )
    Column {
        // Example with digits "0123456789": text "12" with the cursor at 2, typing "a" gives
        // "12a", which filters to "12". That differs from "12a", so state becomes "12" with the
        // cursor at 2.
        BasicTextField(
            value = state.value,
            onValueChange = {
                var txt = it.text
                txt = filterStr(txt, digits)
                if (txt.length >= maxLength) txt = txt.take(maxLength)
                // An edit the filters leave as it is keeps its cursor, selection and composition;
                // one they change puts the cursor at the end.
                state.value = if (it.text == txt) it else TextFieldValue(txt, TextRange(txt.length))
            },
            modifier = modifier,
            textStyle = style,
            singleLine = singleLine,
            visualTransformation = transformation,
            keyboardOptions = options,
            keyboardActions = actions,
            decorationBox = { innerTextField ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                    // The hint reads state's text, so it hides as soon as any filtered edit is
                    // stored.
                    if (showHint) {
                        Text(
                            text = if (state.value.text.isNotEmpty()) "" else hint,
                            color = MaterialTheme.colorScheme.onSecondary,
                            style = MaterialTheme.typography.titleLarge,
                            fontFamily = pingFangFamily,
                            fontSize = hintFontSize
                        )
                    }
                    Row(
                        modifier = Modifier.padding(end = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                            innerTextField()
                        }
                        Box(contentAlignment = Alignment.Center) { trailing?.invoke() }
                    }
                }
            }
        )
        if (showDivider) {
            HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

/**
 * Fixed-look variant of Input. The caller's modifier sizes the outer Box, the field inside is 43dp
 * high and full width, text is 18sp bold in LocalTextStyle's color, and the hint is 16sp. Edits
 * are filtered and reported as in Input.
 */
@Composable
fun InputFrame(
    modifier: Modifier = Modifier,
    value: String,
    hint: String,
    onValueChange: (String) -> Unit,
    options: KeyboardOptions = KeyboardOptions.Default,
    digits: String = "",
    maxLength: Int = Int.MAX_VALUE,
    transformation: VisualTransformation = VisualTransformation.None,
    trailing: (@Composable () -> Unit)? = null
) {
    var style = LocalTextStyle.current.copy(
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
    // Follows filtered edits; the hint follows value itself, so changes from outside show too.
    val textFieldValueState = remember {
        mutableStateOf(value)
    }
    Box(modifier = modifier, contentAlignment = Alignment.CenterStart) {
        // The trailing lambda passed to BasicTextField is its decorationBox.
        BasicTextField(
            value = value,
            onValueChange = {
                var it = filterStr(it, digits)
                if (it.length >= maxLength) it = it.take(maxLength)
                textFieldValueState.value = it
                if (value != it) onValueChange(it)
            },
            singleLine = true,
            modifier = Modifier
                .height(43.dp)
                .fillMaxWidth(),
            textStyle = style,
            visualTransformation = transformation,
            keyboardOptions = options,
        ) { innerTextField ->
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                // The hint is cleared as soon as value is non-empty.
                Text(
                    text = if (value.isNotEmpty()) "" else hint,
                    color = MaterialTheme.colorScheme.onSecondary,
                    fontSize = 16.sp,
                    fontFamily = pingFangFamily
                )
                Row(
                    modifier = Modifier.padding(end = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment =  Alignment.Top,
                ) {
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        innerTextField()
                    }
                    Box(contentAlignment = Alignment.Center) { trailing?.invoke() }
                }
            }
        }
    }
}
