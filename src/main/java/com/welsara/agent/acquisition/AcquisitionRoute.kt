package com.welsara.agent.acquisition

/**
 * @Description: 路由常量类
 */
sealed class AcquisitionRoute(val route: String) {
    /**
     * 概览
     */
    object Acquisition : AcquisitionRoute("acquisition/index")

    /**
     * 业绩名单
     */
    object List : AcquisitionRoute("acquisition/List")
}
