package com.cyvilor.weex.bean

/**
 * A coordinate pair held as strings, both in what JS sends and in the replies.
 */
data class AnnotationLatLng(
    val latitude: String = "",
    val longitude: String = ""
)
