/*
 * Shows or hides the host page's loading dialog for JS. The Weex context must be a WXBaseActivity,
 * or the cast throws; a null message is shown as empty text.
 */
package com.cyvilor.weex.extend.module

import com.cyvilor.weex.base.WXBaseActivity
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.common.WXModule

/**
 * 加载框
 */
class CMWXProgressHUDModule : WXModule() {

    @JSMethod
    fun show(msg: String?) {
        (mWXSDKInstance.context as WXBaseActivity).showLoadingDialog(msg ?: "")
    }

    @JSMethod
    fun dismiss() {
        (mWXSDKInstance.context as WXBaseActivity).dismissLoadingDialog()
    }
}
