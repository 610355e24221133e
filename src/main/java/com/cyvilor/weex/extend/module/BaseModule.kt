/*
 * Reads the stored device token from shared preferences and passes it to the JS callback as a
 * single value.
 */
package com.cyvilor.weex.extend.module

import com.aliyun.svideo.common.utils.SharedPreferenceUtil
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

class BaseModule : WXModule() {

    /**
     * 设备唯一标识：WXApplication.initWS 保存的 "KEY_DEVICE_TOKE"
     */
    @JSMethod
    fun getUUID(callback: JSCallback) {
        callback.invoke(SharedPreferenceUtil.getInstance().getString("KEY_DEVICE_TOKE"))
    }
}
