package com.cyvilor.weex.bean

/**
 * The reply of GDLocationServicesModule.singleLocation, read by WXApplication.latitudeAndLongitude:
 * {code, latitude, longitude, message}; a failed fix carries only code and message.
 */
data class LocationResultBean(
    val code: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val formattedAddress: String? = null,
    val message: String? = null
) {
    /** The reply is flat, so its data is the reply itself. */
    val data: LocationResultBean get() = this
}
