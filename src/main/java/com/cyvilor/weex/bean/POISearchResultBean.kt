package com.cyvilor.weex.bean

/**
 * The POISearch / POIAroundSearch reply: code "0", the POIs, message "成功".
 */
data class POISearchResultBean(
    val code: String = "",
    val data: List<POISearchResultData> = listOf(),
    val message: String = ""
)
