/*
 * Holds brand data as a JSON string in resourceData. init fills it from an asset only while it is
 * empty, and setBrandData replaces it through Gson. getBrandData parses a fresh BrandData from it
 * each call, so one of the other two must run first.
 */
package com.zx.common.utils

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.zx.common.bean.BrandData
import org.json.JSONObject

object BrandDataUtils {
    /**
     * 资源文件初始化
     */
    fun init(context: Context, fileName: String) {
        // A value set earlier is kept, so a repeated init does not reload the asset.
        if (TextUtils.isEmpty(resourceData)) {
            val data: JSONObject = JsonUtils.loadJsonFromAsset(context, fileName)
            resourceData = data.toString()
        }
    }

    /**
     * 获取资源文件
     */
    fun getBrandData(): BrandData {
        if (TextUtils.isEmpty(resourceData)) {
            throw Exception("静态资源获取为空,请设置默认资源")
        }
        return Gson().fromJson(
            resourceData,
            BrandData::class.java
        )
    }

    /**
     * 设置资源文件
     */
    fun setBrandData(brandData: BrandData) {
        resourceData = Gson().toJson(brandData)
    }
}
