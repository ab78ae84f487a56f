/*
 * Page of policy records; only current is in the constructor, so equals and copy ignore the other
 * fields.
 */
package com.welsara.agent.acquisition.bean

data class Page(
    var current: Int? = 0,


) {
    var total: Int? = 0
    var hitCount: Boolean? = true
    var pages: Int? = 0
    var searchCount: Boolean? = true
    var size: Int? = 0
    val records: MutableList<PolicyRecord> = mutableListOf()
}
