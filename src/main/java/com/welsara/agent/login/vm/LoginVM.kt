/*
 * Runs the app's login flows inside launch on this view model: a phone-code account lookup, a
 * login that picks an account from that lookup, a password login, and a one-tap carrier login
 * through the RichAuth SDK. Each method reports success only through the caller's callback, so a
 * null repository result produces no callback at all. The password login and the account-selection
 * login store the returned data with setUser before calling back. The one-tap path builds a custom
 * authorization page config, gets a carrier token from RichAuth, and then exchanges that token for
 * account data in oneKeyLogin. Every launch except the one in getToken passes the shared loading
 * value.
 */
package com.welsara.agent.login.vm

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.welsara.agent.login.R
import com.welsara.agent.login.repository.LoginRepository
import com.rich.oauth.callback.PreLoginCallback
import com.rich.oauth.callback.TokenCallback
import com.rich.oauth.core.RichAuth
import com.rich.oauth.core.UIConfigBuild
import com.rich.oauth.util.AuthConstants
import com.rich.oauth.util.RichLogUtil
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.utils.ToastUtils
import com.zx.common.bean.PhoneLoginData
import com.zx.common.ktx.launch
import com.zx.common.repository.AgentPubRepository
import com.zx.common.repository.H5Path
import com.zx.common.user.setUser
import com.zx.common.utils.MD5
import com.zx.common.vm.MsgViewModel
import org.json.JSONObject

class LoginVM : MsgViewModel() {


    /**
     * 手机登录
     */
    fun phoneLogin(phone: String, code: String, back: (PhoneLoginData) -> Unit) {
        // The account data is looked up from the phone number and code; back runs only when the
        // repository returns non-null, and the two empty lambdas after the block do nothing.
        launch({
            val data = AgentPubRepository.getAccountListByPhone(phone, code)
            if (data != null) {
                back(data)
            }

        }, {}, {}, loading = loading)
    }


    fun phoneLoginNext(userName: String, pwd: String,verificationCode:String,isAuthLogin:Boolean=false, back: () -> Unit) {
        launch({
            // The repository receives pwd before userName, which is the reverse of this method's
            // own parameter order.
            val data = AgentPubRepository.phoneLogin(pwd, userName,verificationCode)
            if (data != null) {
                // isPhoneLogin copies isAuthLogin, so it stays false unless the caller passes
                // true.
                data.isPhoneLogin = isAuthLogin
                // setUser runs before back, so the user is already stored when the caller
                // continues.
                data.setUser()
                back()
            }

        }, {}, {}, loading = loading)
    }


    fun login(user: String, password: String, back: () -> Unit) {
        launch({
            // Only the MD5 hash of the password is sent, with the literal "account" as the third
            // argument; the same hash is then stored on the returned data as pwd before setUser
            // saves it.
            val data = LoginRepository.login(user, MD5.md5(password), "account")
            if (data != null) {
                data.pwd = MD5.md5(password)
                data.setUser()
                back()
            }

        }, {}, {}, loading = loading)
    }

    /**
     * 预登录
     */
    fun preLogin(context: Activity, back: (Boolean) -> Unit) {

        launch({
            // The SDK reports through this callback, which can fire after the launched block has
            // returned; back(true) or back(false) is the caller's only result, and the failure
            // message is only logged.
            RichAuth.getInstance().preLogin(context, object : PreLoginCallback {
                override fun onPreLoginSuccess() {
                    RichLogUtil.e("预登录成功")
                    back(true)
                }

                override fun onPreLoginFailure(errorMsg: String?) {
                    RichLogUtil.e("预登录失败:" + errorMsg)
                    back(false)
                }
            })
        }, loading = loading)

    }

    /**
     * 设置自定义授权页面UI
     */
    private fun getContentView(context: Context, viewLayoutId: Int): View {
        // The full-screen RelativeLayout serves as the parent during inflation so the inflated
        // root gets matching layout params; because attachToRoot is false, the inflated view
        // itself is returned, not this wrapper.
        val externalLayout = RelativeLayout(context)
        externalLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // The cast requires the layout's root element to be a RelativeLayout, or it throws
        // ClassCastException.
        val inflaterView: RelativeLayout = LayoutInflater.from(context).inflate(viewLayoutId, externalLayout, false) as RelativeLayout
        // 设置关闭按钮
        val rlClose = inflaterView.findViewById<RelativeLayout>(R.id.rl_colse)!!
        // Tapping close asks the SDK to dismiss the authorization page that hosts this view.
        rlClose.setOnClickListener { RichAuth.getInstance().closeOauthPage() }
        // 设置认证服务提供商信息
        val stateText = inflaterView.findViewById<TextView>(R.id.cmcc_ouath_state_text)!!
        // The operator type is matched as a string; null or any value other than "1", "2" or "3"
        // leaves the text as the layout defines it.
        val type = RichAuth.getInstance().getOperatorType(context)
        if (type != null) {
            when (type) {
                "1" -> {
                    stateText.text = "手机认证服务由中国移动提供"
                }
                "2" -> {
                    stateText.text = "手机认证服务由中国联通提供"
                }
                "3" -> {
                    stateText.text = "手机认证服务由中国电信提供"
                }
            }
        }
        return inflaterView
    }


    fun getToken(context: Activity, back: (PhoneLoginData) -> Unit) {
        // Every setting must be applied to this builder before build() runs; only the built config
        // is passed to RichAuth.login.
        val uiConfigBuild = UIConfigBuild.Builder()
        // //添加自定义视图
        uiConfigBuild.setAuthContentView(getContentView(context, R.layout.oauth_root_view2))
        // //隐藏状态栏
        uiConfigBuild.setStatusBar(0, true)
        uiConfigBuild.setFitsSystemWindows(false)
        // //设置手机号码字段属性
        uiConfigBuild.setNumberColor(-0xe0e4d9)
        uiConfigBuild.setNumberSize(25, true)
        uiConfigBuild.setNumberOffsetX(0)
        uiConfigBuild.setNumFieldOffsetY(90)
        // //设置登录按钮属性
        uiConfigBuild.setLoginBtnBg(R.drawable.selector_button_cucc)
        uiConfigBuild.setLoginBtnText("本机号码一键登录")
        uiConfigBuild.setLoginBtnTextSize(15)
        uiConfigBuild.setLoginBtnTextBold(false)
        uiConfigBuild.setLoginBtnWidth(300)
        uiConfigBuild.setLoginBtnHight(49)
        uiConfigBuild.setLoginBtnTextColor(-0x1)
        uiConfigBuild.setLogBtnOffsetY(160)
        uiConfigBuild.setLogBtnMarginLeft(30)
        uiConfigBuild.setLogBtnMarginRight(30)
        // //设置协议栏属性
        uiConfigBuild.setProtocolSelected(false)
        uiConfigBuild.setUnCheckWay(AuthConstants.AUTHUNCHECKWAY_SHAKE)
        uiConfigBuild.setCheckTipText("请勾选同意服务条款")
        // Both protocol links append H5 paths to BaseUrlHelper.webAgentBaseHost, so they follow
        // whatever host it holds when getToken runs.
        uiConfigBuild.setProtocol("用户服务协议", BaseUrlHelper.webAgentBaseHost + H5Path.COMMON_H5_ACCOUNT_AGREEMENT)

        uiConfigBuild.setSecondProtocol("隐私协议", BaseUrlHelper.webAgentBaseHost + H5Path.COMMON_H5_ACCOUNT_POLICY)
        // The backslashes stop Kotlin from treating $ as a string template, so the $$ markers
        // reach the SDK as literal text.
        uiConfigBuild.setPrivacyContentText("阅读并同意\$\$运营商条款\$\$用户服务协议、隐私协议")
        // //设置协议栏书名号
        uiConfigBuild.setPrivacyBookSymbol(true)
        uiConfigBuild.setPrivacyColor(-0xff2442, -0x6d6d60)
        uiConfigBuild.setPrivacyOffsetY(16)
        uiConfigBuild.setPrivacyOffsetY_B(35)
        uiConfigBuild.setPrivacyMarginLeft(20)
        uiConfigBuild.setPrivacyMarginRight(30)
        uiConfigBuild.setPrivacyTextSize(12)
        uiConfigBuild.setClauseBaseColor(-0x99999a)
        uiConfigBuild.setClauseColor(-0xff7a30)
        uiConfigBuild.setIsGravityCenter(false)
        // //勾选框位置
        uiConfigBuild.setCheckBoxLocation(1)
        uiConfigBuild.setCheckBoxImageWidth(16)
        uiConfigBuild.setCheckBoxImageheight(16)

        uiConfigBuild.setPrivacyNavBgColor(Color.BLUE)
        uiConfigBuild.setPrivacyNavTextColor(Color.WHITE)
        uiConfigBuild.setPrivacyNavTextSize(15)

        uiConfigBuild.setPrivacyNavReturnBackClauseLayoutResID(R.layout.title_layout)

        // 是否设置授权页以弹窗形式弹出
        uiConfigBuild.setAuthPageWindowMode(true)
            // 授权页面宽度
            .setAuthPageWindowWith(320)
            // 授权页面高度
            .setAuthPageWindowHight(300)
            // 授权页WithUI相对屏幕水平位移偏移值
            .setAuthPageWindowOffsetX(0)
            // 授权页HighUI相对屏幕垂直位移偏移值
            .setAuthPageWindowOffsetY(0)
            .setAuthPageWindowThemeId(R.style.loginDialog)
            // 弹窗底部位置距离下方距离
            .setAuthPageWindowBottom(0)
            .setBackButton(true)
        // //设置授权页面是否自动关闭
        uiConfigBuild.setAutoClosAuthPage(true)
        // //设置授权页面语言
        uiConfigBuild.setAppLanguageType(0)

        val uiConfig = uiConfigBuild.build()
        // Unlike the other methods, this launch passes no loading value.
        launch({
            RichAuth.getInstance().login(context,
                object : TokenCallback {
                    override fun onTokenSuccessResult(token: String?, carrier: String?) {
                        RichLogUtil.e("onTokenSuccessResult")
                        // On success, a null token or carrier is replaced by an empty string, and
                        // both are passed to oneKeyLogin with the caller's back, so the caller
                        // receives account data rather than the raw token.
                        oneKeyLogin(token ?: "", carrier ?: "", back)
                    }

                    override fun onTokenFailureResult(error: String?) {
                        RichLogUtil.e("onTokenFailureResult")
                        // On failure, a toast shows the SDK error and back is never called.
                        ToastUtils.normal("获取失败:" + error)
                    }

                    // This callback and the remaining ones below it only log their event name.
                    override fun onCheckboxChecked(context: Context?, jsonObj: JSONObject?) {
                        RichLogUtil.e("onCheckboxChecked")
                    }


                    override fun onLoginClickComplete(context: Context?, jsonObj: JSONObject?) {
                        RichLogUtil.e("onLoginClickComplete")
                    }

                    override fun onLoginClickStart(context: Context?, jsonObj: JSONObject?) {
                        RichLogUtil.e("onLoginClickStart")
                    }

                    override fun onCheckboxCheckedChange(checked: Boolean) {
                        RichLogUtil.e("onCheckboxCheckedChange")
                    }

                    override fun onAuthLoginListener(context: Context?) {
                        RichLogUtil.e("onAuthLoginListener")
                    }

                    override fun onPressBackListener(context: Context?) {
                        RichLogUtil.e("onPressBackListener")
                    }
                }, uiConfig)
        })
    }

    /**
     * 一键登录
     */
    fun oneKeyLogin(token: String, carrier: String, back: (PhoneLoginData) -> Unit) {
        launch({
            // The token and carrier are exchanged for account data, which is marked isAuthLogin
            // before being handed to back; unlike the other login methods, setUser is not called
            // here.
            val decryptData = AgentPubRepository.getLoginAccountsByToken(token, carrier)
            if (decryptData != null) {
                decryptData.isAuthLogin = true
                back(decryptData)
            }
        }, loading = loading)
    }

}
