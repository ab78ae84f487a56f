/*
 * Defines the login flow's navigation. LoginNavigation opens a host at the login route and fills
 * it through loginGraph, which registers the login, forgotten, set and reset password, account
 * list and update user screens. loginGraph takes its callbacks and BrandTypeVM as parameters, so
 * it can also be added to another host's graph.
 */
package com.welsara.agent.login

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.google.gson.Gson
import com.welsara.agent.login.ui.screen.AccountListScreen
import com.welsara.agent.login.ui.screen.LoginScreen
import com.welsara.agent.login.ui.screen.UpdateUserScreen
import com.zx.common.appNavController
import com.zx.common.bean.PhoneLoginData
import com.zx.common.vm.BrandTypeModelFactory
import com.zx.common.vm.BrandTypeVM

/**
 * 功能：登录导航
 */
@Composable
fun LoginNavigation(loginSuccess: () -> Unit) {
    // The login screens navigate with appNavController, so this host uses it too; the BrandTypeVM
    // is the Activity's (BrandTypeModelFactory builds it if none exists yet).
    val navController = appNavController.current
    val brandTypeVM: BrandTypeVM = viewModel(factory = BrandTypeModelFactory(MaterialTheme.colorScheme))
    NavHost(navController = navController, startDestination = LoginRoute.Login.route) {
        // The logout callback pops every entry above the login route but keeps login itself
        // (inclusive is false), so the user lands back on the login screen.
        loginGraph(loginSuccess, { navController.popBackStack(LoginRoute.Login.route, false) }, brandTypeVM)
    }
}

fun NavGraphBuilder.loginGraph(
    loginSuccess: () -> Unit,
    logout: () -> Unit,
    brandTypeVM: BrandTypeVM
) {
    composable(LoginRoute.Login.route) {
        LoginScreen(loginSuccess, brandTypeVM)
    }
    // phone is an optional query argument with an empty default, so the bare route also matches.
    composable(
        route = LoginRoute.Forget.route + "?phone={phone}",
        arguments = listOf(navArgument("phone") {
            type = NavType.StringType
            defaultValue = ""
        })
    ) {
        ForgetScreen()
    }
    // phone and code are path arguments with no defaults, so the navigating route must fill both
    // segments.
    composable(
        route = LoginRoute.SetPwd.route + "/{phone}/{code}",
        arguments = listOf(
            navArgument("phone") { type = NavType.StringType },
            navArgument("code") { type = NavType.StringType },
        )
    ) {
        SetPwdScreen()
    }
    composable(
        route = LoginRoute.ResetPwd.route + "/{userName}/{code}",
        arguments = listOf(
            navArgument("userName") {
                type = NavType.StringType
                defaultValue = ""
            },
            navArgument("code") {
                type = NavType.StringType
                defaultValue = ""
            },
        )
    ) {
        ResetPwdScreen()
    }

    //账号列表
    composable(
        route = LoginRoute.AccountList.route + "/{data}?isMyPhone={isMyPhone}",
        arguments = listOf(
            navArgument(
                "data"
            ) { type = NavType.StringType },
            navArgument(
                "isMyPhone"
            ) {
                type = NavType.BoolType
                defaultValue = false
            },
        ),
    ) {
        // If the query omits isMyPhone, the value falls back to false.
        val isMyPhone = it.arguments?.getBoolean("isMyPhone") ?: false
        // With no data argument, this entry draws nothing.
        val data = it.arguments?.getString("data") ?: return@composable
        // data must be a PhoneLoginData as JSON text; Gson throws JsonSyntaxException on malformed
        // text.
        val phoneLoginData = Gson().fromJson(data, PhoneLoginData::class.java)
        AccountListScreen(phoneLoginData, isMyPhone, loginSuccess)
    }

    //更新用户信息
    composable(
        route = LoginRoute.UpdateUser.route,
    ) {
        // The logout callback passed here is the pop-back-to-login lambda built in
        // LoginNavigation.
        UpdateUserScreen(logout, loginSuccess)
    }


}
