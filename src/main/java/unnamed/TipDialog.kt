/*
 * Shows a tip dialog only while the caller's show state is true, and every close path writes false
 * back to that same MutableState, which removes the dialog on the next recomposition. The body
 * stacks a title, the content text and either one or two DialogButton actions on a white rounded
 * card. The right button always hides the dialog and then runs back, while cancel is reached only
 * from the left button in two-button mode.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.zx.base.widget.BaseDialog
import com.zx.base.widget.DialogButton
import com.zx.base.widget.DialogTitle

@Composable
fun TipDialog(
    modifier: Modifier = Modifier,
    show: MutableState<Boolean>,
    title: String = "温馨提示",
    content: String,
    leftTxt: String = "取消",
    rightTxt: String = "确定",
    isOneButton: Boolean = false,
    textAlign: TextAlign = TextAlign.Start,
    canCancel: Boolean = true,
    cancel: () -> Unit = {},
    back: () -> Unit
) {
    // Nothing is composed while this is false, so the dialog keeps no visibility state of its own
    // and the caller owns it.
    if (show.value) {
        // With canCancel false, DialogProperties turns off both back-press and outside-click
        // dismissal. With usePlatformDefaultWidth off, the platform's default dialog width does
        // not constrain the content.
        BaseDialog(
            {
                // This lambda only hides the dialog and calls neither cancel nor back.
                show.value = false
            },
            properties = DialogProperties(
                dismissOnBackPress = canCancel,
                dismissOnClickOutside = canCancel,
                securePolicy = SecureFlagPolicy.Inherit,
                usePlatformDefaultWidth = false
            )
        ) {
            // The 37.5dp side padding insets the card from each side of the space the dialog gives
            // it.
            Box(
                modifier = Modifier.padding(horizontal = 37.5.dp, vertical = 0.dp)
            ) {
                Column(
                    modifier = Modifier
                        .background(
                            Color.White,
                            shape = RoundedCornerShape(8.dp)
                        ),
                    verticalArrangement = Arrangement.Top
                ) {

                    Spacer(Modifier.height(20.dp))
                    DialogTitle(title)
                    // The caller's modifier is applied to this content box, not to the dialog or
                    // the card.
                    Box(
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = content,
                            color = MaterialTheme.colorScheme.secondary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = textAlign,
                            lineHeight = 17.sp
                        )
                    }
                    // In one-button mode, leftTxt and cancel are never used.
                    if (isOneButton) {
                        DialogButton(rightTxt) {
                            show.value = false
                            back.invoke()
                        }
                    } else {
                        // Both buttons clear show before running their callback, so a callback
                        // that sets show back to true reopens the dialog.
                        DialogButton({ show.value = false; cancel.invoke() }, {
                            show.value = false
                            back.invoke()
                        }, leftTxt, rightTxt)
                    }
                }
            }
        }

    }
}
