/*
 * Reports an option picker's choice to JS as fastjson text. Only the first column's index is used,
 * and the value is the dataArray entry at that index; for example, index 1 gives
 * {"index":"1","value":dataArray[1]}.
 */
package com.cyvilor.weex.extend.module

import android.view.View

import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.cyvilor.weex.bean.PickerModuleBean
import com.taobao.weex.bridge.JSCallback

/**
 * 选项选择器：回传选中的下标和文字 {"index":"1","value":"..."}
 */
open class PvCustomOptionsListener(private val pickerViewBean: PickerModuleBean, private val jsCallback: JSCallback) :
    OnOptionsSelectListener {
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        val jsonObject = JSONObject()
        jsonObject["index"] = options1.toString()
        jsonObject["value"] = pickerViewBean.dataArray[options1]
        jsCallback.invoke(jsonObject.toJSONString())
    }
}
