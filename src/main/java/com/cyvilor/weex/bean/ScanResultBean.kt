package com.cyvilor.weex.bean

/**
 * A scan result handed to JS: code is WeexPageActivity.CODE_SUCCESS or CODE_ERROR as text, and
 * code_url the scanned text ("" on error; null when zxing gave none).
 */
data class ScanResultBean(
    val code: String = "",
    val code_url: String? = ""
)
