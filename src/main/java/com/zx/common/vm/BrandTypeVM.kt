/*
 * Keeps brand data in a state flow that starts from the value cached in BrandDataUtils and is
 * refreshed from AgentPubRepository when the model is created, and passes environment choices to
 * BaseUrlHelper.
 */
package com.zx.common.vm

import androidx.compose.material3.ColorScheme

import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.base.utils.MetaDataUtils
import com.zx.common.bean.BrandData
import com.zx.common.ktx.launch
import com.zx.common.repository.AgentPubRepository
import com.zx.common.utils.BrandDataUtils

import kotlinx.coroutines.flow.MutableStateFlow

class BrandTypeVM(var colorScheme: ColorScheme) : BaseViewModel() {

    var myBrandData: MutableStateFlow<BrandData> = MutableStateFlow(BrandDataUtils.getBrandData())

    init {
        getBrandData()
    }

    fun getBrandData(type : String = MetaDataUtils.getBrandType()){
        launch({
            // A null response leaves both the cache and the flow unchanged. Otherwise the cache is
            // written first and then the flow.
            AgentPubRepository.brandData(type)?.also {
                BrandDataUtils.setBrandData(it)
                myBrandData.value = it
            }
        })
    }

    /**
     * Switches the environment: both base URLs (API and H5) follow the chosen entry.
     */
    fun setCurDevInfo(bean: PreViewBean) {
        BaseUrlHelper.setPre(bean)
    }
}
