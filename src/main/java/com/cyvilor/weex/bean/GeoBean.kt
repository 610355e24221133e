package com.cyvilor.weex.bean

/**
 * Address to geocode, as JS sends it; a key JS leaves out stays null.
 */
data class GeoBean(
    val address: String? = null,
    val city: String? = null
)
