/*
 * Draws a white, horizontally padded form row with a label on the left, a NullInput field with
 * end-aligned text, optional trailing content, and a thin divider underneath. Each edit NullInput
 * reports is first stored in a local saved string, then passed out to the caller through
 * onValueChange. A second string state, either supplied by the caller or created here, is handed
 * to NullInput as textFieldValueState. Both strings are seeded from initialValue only when first
 * composed.
 */
package com.zx.common.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.common.theme.pingFangFamily

// Labelled input row with an optional divider below it.
@Composable
fun InputItem(
    left: String,
    right: String,
    initialValue: String = "",
    showDivider: Boolean = true,
    maxLength: Int = 30,
    hint: String = "",
    singleLine: Boolean = false,
    options: KeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
    transformation: VisualTransformation = VisualTransformation.None,
    state: MutableState<String> = rememberSaveable { mutableStateOf(initialValue) },
    content: @Composable () -> Unit = {},
    onValueChange: (String) -> Unit,
) {
    // Keeps the shown text across recomposition and saved-state restore. Because rememberSaveable
    // has no keys here, a later change to initialValue does not reset it.
    val input = rememberSaveable { mutableStateOf(initialValue) }
    Box(
        modifier = Modifier.background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The fixed 58dp height keeps rows the same size whatever the font, and the label,
            // field and trailing content are centred vertically inside it.
            Row(
                modifier = Modifier.height(58.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = left,
                    color = MaterialTheme.colorScheme.tertiary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = pingFangFamily
                )
                // The 8dp spacer plus the box's 16dp start padding leaves 24dp between the label
                // and the field.
                Spacer(Modifier.width(8.dp))
                Box(
                    modifier = Modifier.padding(start = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The handler is remembered against input and onValueChange, so a new lambda
                    // is built only when either changes. It writes the edit into input before
                    // calling the caller, so onValueChange receives exactly the string the field
                    // will display on the next recomposition.
                    NullInput(
                        value = input.value,
                        onValueChange = remember(input, onValueChange) { { str -> input.value = str;onValueChange(input.value) } },
                        holder = right,
                        maxLength = maxLength,
                        hint = hint,
                        options = options,
                        transformation = transformation,
                        singleLine = singleLine,
                        textFieldValueState = state,
                        textAlign = TextAlign.Right,
                        alignment = Alignment.CenterEnd,
                        hintFontSize = 15.sp,
                        fontSize = 15.sp
                    )
                }
                // Caller content is placed in the same row, after the field, and shares its
                // vertical centring.
                content()
            }
            if (showDivider) {
                // The divider sits inside the column, so it is inset by the column's 20dp
                // horizontal padding rather than running to the box edges.
                HorizontalDivider(
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.outlineVariant,
                )
            }
        }
    }
}
