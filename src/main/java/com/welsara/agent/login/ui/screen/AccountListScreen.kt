/*
 * Lists the accounts tied to one phone and logs in the one tapped. Each row passes its account, an
 * empty password and the phone's check code to the view model's phoneLoginNext, whose completion
 * callback then calls loginSuccess. The rows come straight from the PhoneLoginData the caller
 * supplies; nothing is loaded here.
 */
package com.welsara.agent.login.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welsara.agent.login.vm.AccountListVM
import com.zx.base.ktx.clickableNotBg
import com.zx.base.widget.TitleBar
import com.zx.common.bean.PhoneLoginData

/**
 * The accounts of one phone: tapping one logs it in with the phone's check code. [isMyPhone]
 * marks a carrier (本机号码) login, stored with the user.
 */
@Composable
fun AccountListScreen(data: PhoneLoginData, isMyPhone: Boolean, loginSuccess: () -> Unit) {
    // viewModel() returns the instance kept by the current ViewModelStoreOwner, so recomposition
    // reuses one AccountListVM instead of creating a new one.
    val model: AccountListVM = viewModel()
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(text = "选择登录账号")
        LazyColumn {
            // A null userNameList shows an empty list rather than failing.
            items(data.userNameList.orEmpty()) { item ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickableNotBg {
                            // The password is always empty here, so the check code carries the
                            // login. A null verificationCode is sent as an empty string.
                            model.phoneLoginNext(item.account, "", data.verificationCode ?: "", isMyPhone) {
                                loginSuccess()
                            }
                        }
                        .padding(20.dp, 14.dp)
                ) {
                    Text(text = item.agentName, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.secondary)
                    Text(text = "账号: ${item.account}", fontSize = 13.sp, color = MaterialTheme.colorScheme.tertiary)
                    // Policy names are joined with commas, e.g. ["A", "B"] shows as "A,B". An
                    // empty list shows empty text.
                    Text(text = item.policyName.joinToString(","), fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.tertiary)
                }
                HorizontalDivider(thickness = 1.dp)
            }
        }
    }
}
