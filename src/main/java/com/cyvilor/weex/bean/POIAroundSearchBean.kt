/*
 * Bundles a nearby search's coordinates, keywords and sortrule as strings; sortrule defaults to
 * "0".
 */
package com.cyvilor.weex.bean

data class POIAroundSearchBean(
    val latitude: String = "",
    val longitude: String = "",
    val keywords: String = "",
    val sortrule: String = "0"
)
