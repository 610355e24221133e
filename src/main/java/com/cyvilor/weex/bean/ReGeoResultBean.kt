package com.cyvilor.weex.bean

/**
 * The reGeo reply: code "0" with the address, message "成功".
 */
data class ReGeoResultBean(
    val code: String = "",
    val data: ReGeoResultData = ReGeoResultData(),
    val message: String = ""
)
