package com.cyvilor.weex.bean

/**
 * type is "color" (color), "icon" (iconName, a drawable name) or "gradation" (startColor to
 * endColor; isHorizontal "0" runs left to right, anything else top to bottom). Colours are
 * "#RRGGBB" text for Color.parseColor.
 */
data class StatusBarColorBean(
    val type: String = "",
    val color: String = "",
    val iconName: String = "",
    val startColor: String = "",
    val endColor: String = "",
    val isHorizontal: String = ""
)
