/*
 * Holds the rider details of a takeaway order; every field is text that defaults to empty.
 */
package com.cyvilor.weex.bean

data class TakeawayOrderRider(
    val id: String = "",
    val mobile: String = "",
    val name: String = "",
    val status: String = "",
    val time: String = "",
    val type: String = ""
)
