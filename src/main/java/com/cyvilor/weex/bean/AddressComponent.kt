package com.cyvilor.weex.bean

/**
 * The parts of a reverse-geocoded address, copied from AMap's RegeocodeAddress; any of its strings
 * may be null.
 */
data class AddressComponent(
    val adcode: String? = "",
    val building: String? = "",
    val city: String? = "",
    val citycode: String? = "",
    val country: String? = "",
    val district: String? = "",
    val neighborhood: String? = "",
    val province: String? = "",
    val streetNumber: StreetNumber = StreetNumber(),
    val towncode: String? = "",
    val township: String? = ""
)
