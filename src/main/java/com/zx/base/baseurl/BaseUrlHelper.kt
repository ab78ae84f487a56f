/*
 * Tracks the selected server environment, which is an entry from preList looked up by a key
 * persisted through PrefUtils. At startup the API URL, web host and entry are each resolved from
 * the stored flavorType. setPre then replaces all three and stores the new key. The API URL and
 * the entry are exposed as StateFlows, so collectors see changes, while webAgentBaseHost is a
 * plain property.
 */
package com.zx.base.baseurl

import com.zx.base.baseurl.bean.PreViewBean
import com.zx.base.utils.PrefUtils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object BaseUrlHelper {

     const val FLAVOR_KEY = "FLAVOR_KEY"
     var flavorType by PrefUtils(FLAVOR_KEY, "")

     /**
      * A getter, so every read builds a new list; preList holds the one built at initialization.
      */
     private val defaultList: List<PreViewBean>
          get() = mutableListOf<PreViewBean>().apply {
               add(PreViewBean("beta", "https://api-test.demo-gateway.example/jh-app-web",
                    "https://h5-test.demo-gateway.example/agent-app/", "聚合测试环境"))
               add(PreViewBean("pre", "https://api.demo-gateway.example/jh-app-web",
                    "https://h5.demo-gateway.example/agent-app/", "聚合预发布环境"))
               add(PreViewBean("prod", "https://api.demo-gateway.example/jh-app-web",
                    "https://h5.demo-gateway.example/agent-app/", "聚合生产环境"))
          }
     /**
      * Must stay declared before the fields below, because their initializers call
      * getConfigDevInfo, which reads preList; declared later, it would still be null during object
      * init.
      */
     var preList = defaultList

     /**
      * Starts at the stored flavor's entry, or at a host outside preList when none is stored, and
      * changes when setPre is called.
      */
     private val _baseNetUrl = MutableStateFlow(getConfigDevInfo(flavorType)?.baseUrl ?: "https://h5.other-portal.example/agent-app/")
     /**
      * An unmatched or empty stored key falls back to the same external host used for the API URL,
      * not to an entry in preList.
      */
     var webAgentBaseHost = getConfigDevInfo(flavorType)?.webUrl ?: "https://h5.other-portal.example/agent-app/"
          private set
     val baseNetUrlState: StateFlow<String>
          get() = _baseNetUrl
     val baseNetUrlStr
          get() = baseNetUrlState.value

     /**
      * Here an unmatched key falls back to preList[0] (beta), while the URL fields fall back to
      * the external host.
      */
     private val _curDevInfo = MutableStateFlow(getConfigDevInfo(flavorType)?:preList[0])

     private val curDevInfo: StateFlow<PreViewBean>
          get() = _curDevInfo
     val configDevInfo get() = curDevInfo.value

     /**
      * Accepts any bean, whether or not it is in preList; the stored key is written before the URL
      * flow changes.
      */
     fun setPre(bean: PreViewBean) {
          _curDevInfo.value = bean
          flavorType = bean.key
          _baseNetUrl.value = bean.baseUrl
          webAgentBaseHost = bean.webUrl
     }

     /**
      * Returns the first entry whose key matches exactly, or null for an empty or unknown key.
      */
     fun getConfigDevInfo(flavorType: String): PreViewBean? {
          return preList.find { it.key == flavorType }
     }

}
