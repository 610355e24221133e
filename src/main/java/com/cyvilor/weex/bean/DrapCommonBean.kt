package com.cyvilor.weex.bean

/**
 * One row of the retail drag list.
 */
data class DrapCommonBean(
    val id: String = "",
    val name: String = ""
)
