/*
 * Exposes a Weex JS method that opens AMapActivity from the current top activity and passes the JS
 * callback to it through a static field.
 */
package com.cyvilor.cmsales.extend

import android.content.Intent

import com.cyvilor.cmrepast.activity.AMapActivity
import com.cyvilor.weex.WXApplication
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

class CMMapModule : WXModule() {

    @JSMethod
    fun pushToCtrlGetLocationWithKey(api: String?, jsCallback: JSCallback?) {
        val activity = WXApplication.getInstance()!!.topActivity
        // With no top activity the call does nothing and the callback is never invoked.
        activity?.let {
            // Set before starting the activity so it can reply to JS; a later call overwrites the
            // earlier callback.
            AMapActivity.jsCallback = jsCallback
            val intent = Intent(it, AMapActivity::class.java)
            it.startActivity(intent)

        }
    }
}
