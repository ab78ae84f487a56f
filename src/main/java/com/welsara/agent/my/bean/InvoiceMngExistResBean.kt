/*
 * Turns the isShow response string into a boolean show-invoice flag.
 */
package com.welsara.agent.my.bean

data class InvoiceMngExistResBean(
        val isShow: String
    ) {
        /**
         * 返回是否显示发票管理
         */
        fun isShowInvoice(): Boolean {
            // Only the exact string "1" gives true.
            return isShow == "1"
        }
    }
