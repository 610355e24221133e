package com.cyvilor.weex.bean

/**
 * The street part of a reverse-geocoded address; the AMap values may be null.
 */
data class StreetNumber(
    val distance: String? = "",
    val location: AnnotationLatLng = AnnotationLatLng(),
    val number: String? = "",
    val street: String? = ""
)
