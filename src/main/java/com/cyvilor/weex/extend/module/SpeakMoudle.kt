/*
 * Passes JS text to the shared SpeakManager to be spoken, with no completion listener.
 */
package com.cyvilor.weex.extend.module

import com.cyvilor.weex.utils.speak.SpeakManager
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.common.WXModule

/**
 * 语音播报
 */
class SpeakMoudle : WXModule() {

    @JSMethod
    fun speak(text: String) {
        SpeakManager.getInstance().startSpeak(text, null)
    }
}
