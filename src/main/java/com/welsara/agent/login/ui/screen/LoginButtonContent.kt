/*
 * Renders a login-screen action button whose behaviour depends on isPhone. In phone mode, the
 * button checks the entered number. Only when the number is non-empty and StringUtils.isMobileNum
 * accepts it does the button set showImageCode to true, so the caller can react. In phone mode the
 * label is the caller's time text. Otherwise, the button navigates to the Forget route and carries
 * the current phone text as a query parameter.
 */
package com.welsara.agent.login.ui.screen

import android.text.TextUtils
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.welsara.agent.login.LoginRoute
import com.zx.common.R
import com.zx.base.utils.ToastUtils
import com.zx.base.widget.SimpleButton
import com.zx.common.utils.StringUtils

@Composable
private fun LoginButtonContent(
    phone: MutableState<String>,
    showImageCode: MutableState<Boolean>,
    navController: NavHostController,
    isPhone: MutableState<Boolean>,
    time: State<String>
) {
    // All state comes from the caller, and this composable writes only showImageCode. Reading
    // isPhone here and time inside the label means that a change to either one redraws the button.
    if (isPhone.value) {
        SimpleButton(
            onClick = {
                when {
                    // The checks run in order. An empty value stops at the first branch, so
                    // isMobileNum only sees non-empty text. Any failure shows a toast and leaves
                    // showImageCode unchanged.
                    TextUtils.isEmpty(phone.value) ->
                        ToastUtils.normal("请输入手机号码")

                    !StringUtils.isMobileNum(phone.value) ->
                        ToastUtils.normal("请输入正确的手机号码")

                    else -> showImageCode.value = true
                }
            },
            // Disabled while the countdown text is running
            enabled = !time.value.contains("秒"),
            content = {
                Text(
                    text = time.value,
                    color = Color.White,
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                        fontFamily = FontFamily(Font(R.font.lato_700))
                    )
                )
            }
        )
    } else
        SimpleButton(
            onClick = {
                navController.navigate(
                    LoginRoute.Forget.route
                            + "?phone=${phone.value}"
                )
            }
        ) {
            Text(
                text = "忘记密码",
                color = Color.White,
                style = TextStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    fontFamily = FontFamily(Font(R.font.lato_700))
                )
            )
        }
}
