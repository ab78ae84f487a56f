package com.zx.other_sdk.jpush

import cn.jpush.android.service.JCommonService

/**
 * 极光推送使用的服务
 */
class JpushService:JCommonService() {
}
