/*
 * Opens a url from JS in a new WeexPageActivity and closes the current page on pop. push reads
 * "url" from the JSON with fastjson and sets it as the intent's data. pop needs the Weex context
 * to be an Activity, or the cast throws.
 */
package com.cyvilor.weex.extend.module

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.alibaba.fastjson.JSONObject
import com.cyvilor.weex.view.WeexPageActivity
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

/**
 * 页面跳转：{"url":"..."}
 */
class WeexNavigatorModule : WXModule() {

    @JSMethod
    fun push(param: String, callback: JSCallback?) {
        val url = JSONObject.parseObject(param).getString("url")
        val intent = Intent(mWXSDKInstance.context, WeexPageActivity::class.java)
        intent.data = Uri.parse(url)
        mWXSDKInstance.context.startActivity(intent)
        // Success is reported as soon as the start request is made, not after the new page has
        // rendered.
        callback?.invoke("WX_SUCCESS")
    }

    @JSMethod
    fun pop() {
        (mWXSDKInstance.context as Activity).finish()
    }
}
