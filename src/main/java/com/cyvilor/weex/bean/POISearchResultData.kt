package com.cyvilor.weex.bean

/**
 * One POI of a search reply, flattened from AMap's PoiItem; any of its strings may be null.
 */
data class POISearchResultData(
    val adcode: String? = "",
    val address: String? = "",
    val city: String? = "",
    val citycode: String? = "",
    val distance: String? = "",
    val district: String? = "",
    val email: String? = "",
    val name: String? = "",
    val parkingType: String? = "",
    val pcode: String? = "",
    val postcode: String? = "",
    val province: String? = "",
    val shopID: String? = "",
    val tel: String? = "",
    val type: String? = "",
    val typecode: String? = "",
    val uid: String? = "",
    val website: String? = "",
    val location: AnnotationLatLng = AnnotationLatLng()
)
