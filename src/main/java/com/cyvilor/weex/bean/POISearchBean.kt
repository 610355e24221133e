/*
 * Bundles keyword search parameters as strings; cityLimit defaults to "1", sortrule to "0", and
 * the rest to empty.
 */
package com.cyvilor.weex.bean

data class POISearchBean(
    val keywords: String = "",
    val city: String = "",// 搜索城市
    val types: String = "",
    val cityLimit: String = "1",
    val sortrule: String = "0",
    val latitude: String = "",
    val longitude: String = ""
)
