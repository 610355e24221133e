/*
 * Wraps a JS callback, forwarding invoke data as its string form; keep-alive invocations do
 * nothing.
 */
package com.cyvilor.weex.extend.module

import com.taobao.weex.bridge.JSCallback

class PushTokenCallback(private val jsCallback:JSCallback):JSCallback {

    override fun invokeAndKeepAlive(data: Any?) {
    }

    override fun invoke(data: Any?) {
        jsCallback.invoke(data.toString())
    }

}
