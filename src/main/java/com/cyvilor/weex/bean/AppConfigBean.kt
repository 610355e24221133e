/*
 * Mutable configuration holder whose fields all have defaults, so it can be built with no
 * arguments.
 */
package com.cyvilor.weex.bean

data class AppConfigBean(
    var launcher_url: String = "",
    var websocket_url: String = "",
    var isLaunchLocally: Boolean = false,
    var appId: String = "YOUR_APP_ID",
    var appKey: String = "YOUR_APP_KEY",
    var secretKey: String = "YOUR_SECRET_KEY"
)
