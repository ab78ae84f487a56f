package com.welsara.agent.home.bean

import android.text.TextUtils
import androidx.navigation.NavHostController
import com.zx.base.utils.ToastUtils
import com.zx.lib_web.WebSdk

/**
 * 功能
 *   flag: ON 打开 OFF 关闭
 *   functionPosition：HOMEPAGE 首页 INVITE 我要邀请
 *   functionSource：未知参数
 *   functionTitle: 功能名称
 *   functionType: 功能类型，未知参数
 *   functionUrl: 跳转的URL
 *   id: 主键
 *   optimistic: 乐观
 *   appVersion: app版本
 *   isShowQian: 是否显示开户图标
 *   imgUrl: 功能图标
 */
data class AppFunctionControlBean(
    val appVersion: String ,
    val flag: String,
    val functionPosition: String,
    val functionSource: String,
    val functionTitle: String,
    val functionType: String,
    val functionUrl: String,
    val id: String,
    val optimistic: Int,
    var isShowQian: Boolean,
    var imgUrl: String,

    ) {
    /**
     * An empty functionUrl means the feature has no page yet, so a notice is shown instead of
     * opening a web view.
     */
    fun goWeb(navHostController: NavHostController) {
        if (TextUtils.isEmpty(functionUrl)) {
            ToastUtils.normal("该功能火速开发中敬请期待")
        } else {
            WebSdk.startWeb(navHostController,functionUrl)
        }
    }
}
