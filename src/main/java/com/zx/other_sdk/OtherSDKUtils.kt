package com.zx.other_sdk

import android.content.Context
import android.os.Bundle

import cn.jiguang.api.JCoreInterface
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.LogUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.umcrash.UMCrash
import com.zx.base.BaseApp
import com.zx.other_sdk.jpush.PushReceiver

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds the third-party SDK setup shared by the app: push, analytics, crash reporting and the
 * WeChat tools.
 */
object OtherSDKUtils {

    /**
     * The same channel string is passed to both preInit and init, so the two stay consistent.
     */
    private const val UMENG_CHANNEL: String = "prod"

    /**
     * 展示旋转等待弹框的标志
     * */
    var loading = MutableStateFlow(false)

    /**
     * @param context           上下文
     * @param umAppKey          友盟应用的key
     */
    fun preInitSdk(context: Context, umAppKey: String) {
        // Pre-init only registers the key and channel. Full init waits for agreeAgreementInitSdk
        // after the user accepts the privacy agreement.
        UMConfigure.preInit(context, umAppKey, UMENG_CHANNEL)
    }

    /**
     * 初始化相关sdk，在用户同意了隐私协议后调用
     *
     * @param context           上下文
     * @param umAppKey          友盟应用的key
     * @param wxAppKey          微信应用的key
     * @param miniID            微信小程序的ID
     * @param loading           加载等待弹窗的控制管理，可以为null
     */
    fun agreeAgreementInitSdk(context: Context, umAppKey: String, wxAppKey: String = "", miniID: String = "", loading: MutableStateFlow<Boolean>? = null) {
        /*极光推送初始化*/
        JPushInterface.init(context)
        /*极光推送 关闭自启动功能*/
        JCoreInterface.setWakeEnable(context, false)
        /*极光推送 按日志开关设置调试模式*/
        JPushInterface.setDebugMode(BaseApp.APP_LOG_SWITCH)
        // Clears the launcher badge count on every init.
        JPushInterface.setBadgeNumber(context, 0)

        // Grants JPush permission to collect data. This must only run in this post-consent path.
        JCollectionAuth.setAuth(context, true)

        // Every crash-report switch is on. The Bundle must be passed to initConfig before
        // UMConfigure.init so it applies to this init.
        val crashConfig = Bundle()
        crashConfig.putBoolean("enableJavaLog", true);      //配置在 Java 层开启上报 Java 层的 crash 信息。
        crashConfig.putBoolean("enableNativeLog", true);    //配置在 Native 层开启上报 Native 层的 crash 信息。
        crashConfig.putBoolean("enableANRLog", true);       //配置在 Native 层开启上报 ANR 的 Native Call Stack 信息
        crashConfig.putBoolean("enablePaLog", true);        //配置 enablePaLog 为 true，开启 PA 日志上报。
        crashConfig.putBoolean("enableLaunchLog", true);    //配置开启上报应用每次启动的数据。
        crashConfig.putBoolean("enableMemLog", true);       //配置开启捕捉内存溢出。
        crashConfig.putBoolean("enableNetLog", true);       //配置开启网络监控。
        crashConfig.putBoolean("enablePageLog", true);      //配置开启上报每次 Activity/Fragment 走马灯信息。
        crashConfig.putBoolean("enablePowerLog", true);     //配置开启上报电量、流量等数据。

        //设置 PA 超时时间，本例中设置为2s。
        crashConfig.putLong("pa_timeout_time", 2000L);

        UMCrash.initConfig(crashConfig);
        /*友盟初始化*/
        UMConfigure.init(context, umAppKey, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "")
        // Umeng, JPush and LogUtils logging all follow the one BaseApp.APP_LOG_SWITCH flag.
        UMConfigure.setLogEnabled(BaseApp.APP_LOG_SWITCH)

        // An empty wxAppKey skips WeChat setup, which leaves WeChatShareUtils.api uninitialised;
        // any WeChat call after that throws.
        if (wxAppKey.isNotEmpty()) {
            WeChatShareUtils.initUtils(context, wxAppKey, miniID)
        }

        // Swaps in the caller's flow only when it is non-null. Otherwise the default flow stays in
        // use.
        loading?.let {
            OtherSDKUtils.loading = it
        }
        LogUtils.getConfig().setLogSwitch(BaseApp.APP_LOG_SWITCH)
    }

    /**
     * 登陆相关sdk
     * 如极光推送，友盟统计等
     *
     * @param context           上下文
     * @param agentNo           业务员的ID
     */
    fun loginInSdk(context: Context, agentNo: String) {
        // The sequence ids are echoed back in JPush callbacks. They only tell the set and delete
        // results apart.
        JPushInterface.setAlias(context, PushReceiver.ALIAS_ADD_SEQUENCE, agentNo)
        MobclickAgent.onProfileSignIn(agentNo)
    }

    /**
     * 用户退出账号时删除各统计分析sdk中记录的账号信息
     * 如极光推送，友盟统计等
     *
     * @param context           上下文
     */
    fun exitAccountSdk(context: Context) {
        JPushInterface.deleteAlias(context, PushReceiver.ALIAS_DELETE_SEQUENCE)
        MobclickAgent.onProfileSignOff()
    }

}
