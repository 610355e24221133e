/*
 * Stores the JS callbacks in WXApplication's static fields. Each registration replaces the earlier
 * one, so the page that registered last receives the messages.
 */
package com.cyvilor.weex.extend.module

import com.cyvilor.weex.WXApplication
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

/**
 * 消息推送：JS 的回调保持存活，由 WXWebSocketManager / MessageController 回调
 */
class PushModule : WXModule() {

    // 套接字消息回调
    @JSMethod
    fun webSocketMessage(callback: JSCallback) {
        WXApplication.webSockCallBack = callback
    }

    // 信鸽推送消息回调
    @JSMethod
    fun xingePushMessage(callback: JSCallback) {
        WXApplication.xingePush = callback
    }
}
