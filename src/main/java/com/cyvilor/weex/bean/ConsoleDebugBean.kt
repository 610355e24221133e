package com.cyvilor.weex.bean

/**
 * One debug record kept in WXApplication.consoleDebugList: its kind (e.g. "log", "error"), its
 * text and its time, all as JS sends them.
 */
data class ConsoleDebugBean(
    val type: String = "",
    val content: String = "",
    val time: String = ""
)
