/*
 * Wraps the WeChat open SDK for login, payment, launching a mini program and sharing text, images,
 * web pages and mini programs. initUtils must run first, because it creates and registers the
 * lateinit api that every other method calls; OtherSDKUtils.agreeAgreementInitSdk calls it only
 * when a WeChat key is given. The public share helpers each build a media object and funnel into
 * the five-argument share, which wraps it in a message and sends it. The paths clear the shared
 * OtherSDKUtils.loading flag either when WeChat is found missing or when sendReq accepts the
 * request.
 */
package com.zx.other_sdk

import android.content.Context
import android.graphics.Bitmap

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.utils.ToastUtils

import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException
import java.util.HashMap
import java.util.regex.Pattern

/**
 * 微信关联服务相关的工具类
 */
object WeChatShareUtils {
    /**
     * Assigned only in initUtils; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: IWXAPI

    /**
     * The WeChat app id passed to initUtils; pay reuses it as the request's appId.
     */
    var key: String = ""

    private var context: Context? = null

    //兼容低版本微信的网页地址：当前环境的H5地址
    private val pageUrl get() = BaseUrlHelper.webAgentBaseHost

    //微信小程序的ID
    private var miniId: String = ""

    /**
     * The three fields are stored before the api is built; calling this again replaces the api
     * instance and registers the new key.
     */
    fun initUtils(context: Context?, key: String, miniId: String) {
        this.miniId = miniId
        this.context = context
        this.key = key
        api = WXAPIFactory.createWXAPI(context, key, true)
        api.registerApp(key)
    }

    /**
     * Uses the miniId argument, not the stored one. businessData is query-style text:
     * "path=pages/a&query=x" gives the launch path "pages/a?businessData=x". miniprogramType must
     * be numeric text for toInt.
     */
    fun goToMini(miniId: String, miniprogramType: String, businessData: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = miniId // 填小程序原始id
        val parameters = getParameters(businessData)

        try {
            req.path = parameters["path"] + "?businessData=" + parameters["query"] // 小程序页面路径
            req.miniprogramType = miniprogramType.toInt() // 可选打开 开发版，体验版和正式版
            api.sendReq(req)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Each match takes a key up to the next '=' and a value up to the next '&', consuming an
     * optional leading '?' and trailing '&'. "?a=1&b=&c=3" gives a→"1", b→"", c→"3"; a repeated
     * key keeps its last value.
     */
    fun getParameters(urlString: String): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        val pattern = Pattern.compile("\\??([^=]+)=([^&]*)&?")
        val matcher = pattern.matcher(urlString)
        while (matcher.find()) {
            map[matcher.group(1)] = matcher.group(2)
        }
        return map
    }

    /**
     * The arguments go into PayReq unchanged; only appId (from initUtils) and the fixed
     * packageValue are added here. After sending, this method leaves loading as it is.
     */
    fun pay(partnerId: String, prepayId: String, nonceStr: String, timeStamp: String, sign: String) {
        if (!api.isWXAppInstalled) {
            ToastUtils.normal("您还未安装微信客户端")
            OtherSDKUtils.loading.value = false
            return
        }
        //调起微信去支付
        val req = PayReq()
        req.appId = key
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.packageValue = "Sign=WXPay"
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.sign = sign

        api.sendReq(req)
    }

    /**
     * 微信登陆
     */
    fun loginWx(): Boolean {
        val isWXAppInstalled = api.isWXAppInstalled
        if (!isWXAppInstalled) {
            ToastUtils.normal("您还未安装微信客户端")
            OtherSDKUtils.loading.value = false
            return false
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message"
        req.state = "none"
        // loading is cleared only when sendReq accepts the request, yet true is returned either
        // way, so false means only that WeChat is not installed.
        if (api.sendReq(req)) {
            OtherSDKUtils.loading.value = false
        }
        return true
    }

    /**
     * 分享文字
     */
    suspend fun shareText(text: String?, scene: Int): Boolean {
        val textObj = WXTextObject()
        textObj.text = text

        // The text doubles as the message description; unlike the other share helpers, this one
        // does no installation check.
        return share(textObj, text, scene)
    }

    /**
     * 分享图片
     */
    suspend fun sharePic(bmp: Bitmap, scene: Int): Boolean {
        if (!api.isWXAppInstalled) {
            ToastUtils.normal("您还未安装微信客户端")
            OtherSDKUtils.loading.value = false
            return false
        }

        val imageObject = WXImageObject(bmp)

        //限制大小
        val bitmap = Bitmap.createScaledBitmap(bmp, 300, 300, true)
        // The caller's bitmap is recycled here and must not be used after this call, unless scaling
        // handed it back as it is (an immutable bitmap already 300x300). The 300x300 copy goes out
        // as the thumbnail; the image itself went into imageObject above.
        if (bitmap !== bmp) bmp.recycle()
        // The three-argument share puts the scaled bitmap into the message as its thumbnail.
        return share(imageObject, bitmap, scene)
    }

    /**
     * 分享h5的网址
     */
    suspend fun shareUrl(url: String?, title: String?, thumb: Bitmap?, description: String?, scene: Int): Boolean {
        if (!api.isWXAppInstalled) {
            ToastUtils.normal("您还未安装微信客户端")
            OtherSDKUtils.loading.value = false
            return false
        }
        val webObj = WXWebpageObject()
        webObj.webpageUrl = url
        return share(webObj, title, thumb, description, scene)
    }

    /**
     * 分享微信小程序
     */
    suspend fun shareMiniProgram(url: String?, title: String?, thumb: Bitmap?, description: String?, scene: Int): Boolean {
        if (!api.isWXAppInstalled) {
            ToastUtils.normal("您还未安装微信客户端")
            OtherSDKUtils.loading.value = false
            return false
        }

        //微信小程序分享
        val miniProgram = WXMiniProgramObject()
        //兼容低版本微信的网页地址
        miniProgram.webpageUrl = pageUrl
        //0-正式版 1-开发版 2-体验版
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        //小程序原始id
        miniProgram.userName = miniId
        //小程序页面路径
        miniProgram.path = url
        // The mini program type is fixed to release here, whatever type goToMini is given
        // elsewhere.
        return share(miniProgram, title, thumb, description, scene)
    }


    /**
     * Title and description stay null, so those message fields are left unset.
     */
    suspend fun share(mediaObject: WXMediaMessage.IMediaObject, thumb: Bitmap?, scene: Int): Boolean = share(mediaObject, null, thumb, null, scene)

    /**
     * No title or thumbnail is set on this path.
     */
    suspend fun share(mediaObject: WXMediaMessage.IMediaObject, description: String?, scene: Int): Boolean = share(mediaObject, null, null, description, scene)

    suspend fun share(mediaObject: WXMediaMessage.IMediaObject, title: String?, thumb: Bitmap?, description: String?, scene: Int): Boolean {
        val msg = WXMediaMessage(mediaObject)
        if (title != null) msg.title = title
        if (description != null) msg.description = description
        if (thumb != null) {
            val os = ByteArrayOutputStream()
            // The thumbnail is encoded at its given size; PNG is lossless, so the quality value of
            // 100 has no effect.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, os)
            msg.thumbData = os.toByteArray()
        }

        val req = SendMessageToWX.Req()
        // The current time in milliseconds, as text, serves as the request's transaction id.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = scene //取值，//WXSceneSession  聊天界面 //WXSceneTimeline  朋友圈 //WXSceneFavorite  收藏

        // Always returns true once the request is built; loading is cleared only if sendReq
        // accepts it.
        if (api.sendReq(req)) OtherSDKUtils.loading.value = false
        return true
    }
}
