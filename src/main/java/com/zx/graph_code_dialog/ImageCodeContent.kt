/*
 * Draws the image-code card and ties its parts to state the caller owns. The text field reads and
 * writes codeInput, the cancel and confirm actions get show, and the picture comes from url, which
 * is read as Base64 image data rather than as a link. Tapping the picture area runs the
 * CodeRequest action. The picture is decoded again only when the caller passes a different url.
 */
package com.zx.graph_code_dialog

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.base.ktx.clickableNotBg
import com.zx.base.widget.DialogButton
import com.zx.base.widget.DialogTitle
import com.zx.graph_code_dialog.vm.ImageCodeVM

/**
 * The image-code card inside [GraphCodeDialog]: the picture (tap for a new one), the code input
 * kept in [codeInput], and cancel / confirm. Confirm checks the code and, once the SMS is sent, calls [back].
 */
@Composable
internal fun ImageCodeContent(
    show: MutableState<Boolean>,
    codeInput: MutableState<String>,
    model: ImageCodeVM,
    phone: String,
    type: String,
    isForget: Boolean,
    url: String,
    back: () -> Unit,
) {
    // The result is kept across recompositions and decoded again only when url changes. An empty
    // url gives null. Bad Base64 also gives null, because it throws and runCatching catches it.
    // Bytes that BitmapFactory cannot read give null too, because BitmapFactory returns null for
    // them. A null bitmap shows the placeholder text below.
    val bitmap = remember(url) {
        if (url.isEmpty()) null else runCatching {
            val bytes = Base64.decode(url, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }.getOrNull()
    }
    Box(modifier = Modifier.padding(horizontal = 37.5.dp)) {
        Column(modifier = Modifier.background(Color.White, RoundedCornerShape(8.dp))) {
            Spacer(Modifier.height(20.dp))
            DialogTitle("请输入图形验证码")
            Row(
                modifier = Modifier.padding(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edits go through CodeUpdater rather than straight into codeInput. The number
                // keyboard only chooses which keyboard appears. The test tag lets UI tests find
                // this field.
                BasicTextField(
                    value = codeInput.value,
                    onValueChange = CodeUpdater(codeInput),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    textStyle = androidx.compose.ui.text.TextStyle(fontSize = 16.sp),
                    modifier = Modifier
                        .weight(1f)
                        .background(Color(0xFFF5F5F5), RoundedCornerShape(4.dp))
                        .padding(10.dp)
                        .testTag("imageCodeInput")
                )
                Spacer(Modifier.width(10.dp))
                // The box has a fixed 90 by 40 dp size, so the picture and the text placeholder
                // take the same space. The whole box, placeholder included, runs CodeRequest when
                // tapped.
                Box(
                    modifier = Modifier
                        .size(90.dp, 40.dp)
                        .clickableNotBg(CodeRequest(model, phone, type, isForget)),
                    contentAlignment = Alignment.Center
                ) {
                    if (bitmap != null) {
                        Image(bitmap = bitmap, contentDescription = "图形验证码", modifier = Modifier.fillMaxWidth())
                    } else {
                        Text(text = "点击刷新", fontSize = 12.sp, color = Color.Gray)
                    }
                }
            }
            // CheckAction gets codeInput and show as state holders rather than their values, so it
            // can read the text as it stands when confirm is tapped.
            DialogButton(DismissAction(show), CheckAction(model, phone, type, codeInput, show, back))
        }
    }
}
