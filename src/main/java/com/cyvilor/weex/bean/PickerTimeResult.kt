package com.cyvilor.weex.bean

/**
 * A picked date as text: month counts from 1, timestamp is in seconds.
 */
data class PickerTimeResult(
    val year: String = "",
    val month: String = "",
    val day: String = "",
    val timestamp: String = ""
)
