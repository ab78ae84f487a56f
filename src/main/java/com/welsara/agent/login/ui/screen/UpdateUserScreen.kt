/*
 * Shows the accounts stored on this phone from UpdateUserVM's state flows and turns taps into
 * view-model calls. A row tap only records that row's username as the selected key, marked with a
 * check. The 切换 button then looks up the user with that key and asks the model to log in, passing
 * both loginSuccess and logout so the model picks the outcome. 删除 removes a row through
 * deleteUser, and 退出登录 logs out the current user.
 */
package com.welsara.agent.login.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welsara.agent.login.vm.UpdateUserVM
import com.zx.base.ktx.clickableNotBg
import com.zx.base.widget.GradientButton
import com.zx.base.widget.TitleBar

/**
 * 切换账号: the accounts stored on this phone, most recent first. Picking one and "切换" logs it in
 * again with its saved password ([loginSuccess]); an expired entry is dropped and ends in [logout],
 * as does "退出登录".
 */
@Composable
fun UpdateUserScreen(logout: () -> Unit, loginSuccess: () -> Unit) {
    val model: UpdateUserVM = viewModel()
    // Each collectAsState recomposes the screen when its flow emits, so deletes and selection
    // changes show at once.
    val users by model.userList.collectAsState()
    val key by model.key.collectAsState()
    val current by model.user.collectAsState()
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(text = "切换账号")
        // weight(1f) lets the list take the remaining height, which keeps both buttons at the
        // bottom however many rows there are.
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(users) { u ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickableNotBg { model.setKey(u.username) }
                        .padding(20.dp, 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // A null agentName falls back to the username.
                        Text(text = u.agentName ?: u.username, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.secondary)
                        Text(text = u.username, fontSize = 13.sp, color = MaterialTheme.colorScheme.tertiary)
                    }
                    // The check mark follows the selected key, not the logged-in user.
                    if (u.username == key) {
                        Text(text = "✓", fontSize = 16.sp, color = MaterialTheme.colorScheme.primary)
                    }
                    Text(text = "删除", fontSize = 13.sp, color = MaterialTheme.colorScheme.tertiary,
                        modifier = Modifier.padding(start = 16.dp).clickableNotBg { model.deleteUser(u) })
                }
                HorizontalDivider(thickness = 1.dp)
            }
        }
        GradientButton(modifier = Modifier.padding(20.dp, 8.dp), text = "切换") {
            // If no listed user has the selected key, e.g. nothing has been picked yet or that
            // entry was deleted, the tap does nothing.
            users.find { it.username == key }?.let { model.login(it, loginSuccess, logout) }
        }
        GradientButton(modifier = Modifier.padding(20.dp, 8.dp), text = "退出登录") {
            model.logout(current, logout)
        }
        Spacer(Modifier.height(16.dp))
    }
}
