/*
 * Describes one banner entry for the banner widget; its image address serves as the banner's data.
 */
package com.welsara.agent.home.bean

import com.google.gson.annotations.SerializedName
import com.zx.banner.model.BaseBannerBean

data class BannerInfo constructor(
    val id: Int? = 0,
    val createTime: String? = "",
    val type: String? = "",
    val status: String? = "",
    val name: String? = "",
    @SerializedName("imgUrl")
    override val data: String,
    val path: String? = "",
    val position: String = "",
    val bannerType: String = ""
) : BaseBannerBean<String>()
