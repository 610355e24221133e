/*
 * Holds the user details of a takeaway order; every field is text that defaults to empty.
 */
package com.cyvilor.weex.bean

data class TakeawayOrderUser(
    val address: String = "",
    val id: String = "",
    val mobile: String = "",
    val name: String = "",
    val province: String = ""
)
