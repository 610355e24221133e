package com.cyvilor.weex.bean

import com.cyvilor.weex.socket.bean.AuthInfo

/**
 * The cached "kWebSocketAuth" value; only its body, the AUTH request body, is sent.
 */
data class SockeAuthBean(
    val body: AuthInfo = AuthInfo()
)
