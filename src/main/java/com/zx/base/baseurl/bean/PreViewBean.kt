/*
 * Describes one environment: lookup key, API URL, web URL and display name.
 */
package com.zx.base.baseurl.bean

data class PreViewBean(val key: String, val baseUrl: String, val webUrl: String, val name: String)
