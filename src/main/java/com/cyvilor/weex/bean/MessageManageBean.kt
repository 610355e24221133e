/*
 * Holds message-management settings and order counts as strings; every field defaults to empty
 * except speed, which defaults to "0.5".
 */
package com.cyvilor.weex.bean

data class MessageManageBean(
    val id: String = "",
    val lasttime: String = "",
    val max_volume: String = "",
    val new_order_notice: String = "",
    val new_order_num: String = "",
    val refund_order_num: String = "",
    val success_order_num: String = "",
    val uid: String = "",
    val volume: String = "",

    val speed: String = "0.5"
)
