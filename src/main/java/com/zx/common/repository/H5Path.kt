/*
 * Collects the page path fragments for the app's H5 pages in a companion object, so they are read
 * as H5Path.NAME without an instance. The var entries can be reassigned at runtime, and every
 * reader then sees the last value set. The val entries and the single const are fixed. Most values
 * are relative fragments, and some carry a query suffix.
 */
package com.zx.common.repository

/**
 *  H5页面相关的路径
 */
class H5Path {
    companion object {
        /**
         * As a const, this value is inlined at compile time. Unlike the other entries it is a full
         * absolute URL rather than a fragment.
         */
        const val INTERNET_CONTENT_PROVIDER = "https://beian.miit.gov.cn/#/home"
        var AGENT_H5_DEVELOP_INFO: String = "head"//研发信息
        var AGENT_H5_QUESTION_URL: String = "FAQ"//帮助与说明
        var AGENT_H5_SUGGEST_FEEDBACK: String = "question"//我要反馈
        var AGENT_H5_FRAGMENT_EARN: String = "agentEarningStatistics"//见收益
        public var AGENT_H5_TRANS_STATISTICS: String = "agentTransStatistics"//我的交易
        var AGENT_H5_PERSON_INFO_URL: String = "center"//个人中心
        var AGENT_H5_EXTEND_PEOPLE_MANAGER: String = "hideExtension"//我的拓展
        /**
         * The query key here is From with a capital F, whereas the dispatch and order paths below
         * use lowercase from. Any added parameters must be joined with &.
         */
        var COMMON_H5_ACCOUNT_POLICY: String = "Policy?From=APP"//个人信息保护政策
        var COMMON_H5_ACCOUNT_AGREEMENT: String = "Agreement"//个人信息收集清单
        var AGENT_H5_REAL_NAME: String = "realName"//实名认证
        var AGENT_H5_RANK_AGENT: String = "agentTranData"//销售排行
        var AGENT_H5_LOGOUT: String = "accountCancel"//注销页面
        var AGENT_H5_DEBT: String = "arrearStatistics"//催收弹窗
        var AGENT_H5_DEBT_NEW: String = "newarrearStatistics"//催收弹窗新筛选方式
        var AGENT_H5_COUNT_DOWN: String = "notBogusActive"//倒计时
        /**
         * This holds the same value as AGENT_PAY_FAIL below, so changing this var leaves that val
         * unchanged.
         */
        var AGENT_H5_PAYFAIL: String = "payFail"//交易失败
        var AGENT_H5_SHOP_DETAIL: String = "shopDetail"//订货详情
        var AGENT_H5_SHOP: String = "posStore"//订货

        /**
         * These are plain vals, not const, so they are read through getters rather than inlined.
         */
        val AGENT_NEW_DATA = "addData" // 新增数据
        val AGENT_PAY_FAIL = "payFail" // 交易失败
        val AGENT_CHANGE_INFO = "custChangeInfo" // 信息变更
        val AGENT_ADDRESS = "addressList" // 收货地址
        val AGENT_CARD = "cardApply"  //拔卡营销
        val AGENT_LEVEL = "myLevel" // 我的等级
        val AGENT_INTERPRET = "interpret" // 等级说明
        val AGENT_DISPATHCH_LIST = "dispatchList?from=myindex" // 我的划拨
        val AGENT_MY_ORDER = "myOrder?from=myindex" // 我的订单
        val AGENT_INSTRUCTIONS = "instructions" // 邀请好友
        val AGENT_POWER_ATTORNEY = "powerAttorney" // 用章授权
        val AGENT_BALANCE = "accountBalance" // 账户余额
        val AGENT_POINTS = "pointsAccount" // 积分信息
        val AGENT_SETTLE = "settleInfo" // 结算信息
        val AGENT_INVOICE = "invoiceManagement" // 发票管理
        val AGENT_SETTING = "settingList" // 设置
        /**
         * This path contains a slash and nests two segments.
         */
        val AGENT_NOTICE = "notifications/notificationList" // 系统通知
        val AGENT_WITHDRAW = "withdrawal" // 去提现
        val AGNET_FLOW = "accountDetail" // 账户流水
        val AGENT_GATHERBONUS = "gatherBonus" // 奖励
    }
}
