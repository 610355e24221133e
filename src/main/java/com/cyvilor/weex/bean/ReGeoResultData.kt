/*
 * The data of a reGeo reply: address parts and the formatted address text.
 */
package com.cyvilor.weex.bean

data class ReGeoResultData(
    val addressComponent: AddressComponent = AddressComponent(),
    val formattedAddress: String? = ""
)
