/*
 * A Weex component whose host view is a stock Android NumberPicker. It defines no props or JS
 * methods, so its range and values stay at the widget's defaults.
 */
package com.cyvilor.weex.extend

import android.content.Context
import android.widget.NumberPicker

import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXVContainer

/**
 * 选择器
 */
class WXPickerComponent(instance: WXSDKInstance, parent: WXVContainer<*>, basicComponentData: BasicComponentData<*>) :
    WXComponent<NumberPicker>(instance, parent, basicComponentData) {

    override fun initComponentHostView(context: Context): NumberPicker {
        return NumberPicker(context)
    }
}
