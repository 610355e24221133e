/*
 * Exposes a WXDrapView to Weex pages as a component. Each JS method passes its arguments unchanged
 * to the view method of the same name, so the list's behaviour lives in that view. hostView exists
 * only after initComponentHostView has run, so JS calls made before then have no view to reach.
 */
package com.cyvilor.weex.extend.component

import android.content.Context

import com.cyvilor.weex.weight.WXDrapView
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXVContainer

/**
 * 拖拽排序列表
 */
class WXDrapComponent(instance: WXSDKInstance, parent: WXVContainer<*>, basicComponentData: BasicComponentData<*>) :
    WXComponent<WXDrapView>(instance, parent, basicComponentData) {

    override fun initComponentHostView(context: Context): WXDrapView {
        return WXDrapView(context)
    }

    @JSMethod
    fun initData(data: String, type: String) {
        hostView.initData(data, type)
    }

    @JSMethod
    fun allChecked(data: String) {
        hostView.allChecked(data)
    }

    @JSMethod
    fun changeStatus(data: String) {
        hostView.changeStatus(data)
    }

    /**
     * The callback is handed straight to the view, so the view decides when to answer JS and with
     * what.
     */
    @JSMethod
    fun saveData(callback: JSCallback) {
        hostView.saveData(callback)
    }

    @JSMethod
    fun deleteChecked() {
        hostView.deleteChecked()
    }
}
