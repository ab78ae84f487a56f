/*
 * Compared by value; the coordinates are kept as strings alongside an address.
 */
package com.zx.common.bean

data class LocationBean(val latitude: String, val longitude: String, val address: String)
