package com.cyvilor.weex.bean

/**
 * A key and its value (a string, often JSON text) that JS asks to save.
 */
data class DataWithObjectBean(
    val key: String = "",
    val value: String = ""
)
