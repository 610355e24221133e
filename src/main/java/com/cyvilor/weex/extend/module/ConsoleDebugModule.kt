/*
 * Keeps JS debug records in the app-wide list and returns that whole list to JS as a JSON array.
 * addLog parses one record with Gson, which throws on malformed JSON, and getLogs serialises the
 * full list on every call.
 */
package com.cyvilor.weex.extend.module

import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.bean.ConsoleDebugBean
import com.google.gson.Gson
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

/**
 * 调试日志：{"type":"","content":"","time":""}
 */
class ConsoleDebugModule : WXModule() {

    @JSMethod
    fun addLog(json: String) {
        WXApplication.getInstance().addConsoleDebug(Gson().fromJson(json, ConsoleDebugBean::class.java))
    }

    @JSMethod
    fun getLogs(callback: JSCallback) {
        callback.invoke(Gson().toJson(WXApplication.getInstance().consoleDebugList))
    }
}
