/*
 * Sends the picked time to JS as whole seconds since the epoch.
 */
package com.cyvilor.weex.extend.module

import android.view.View

import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.taobao.weex.bridge.JSCallback

import java.util.Date

/**
 * 时间选择器：回传选中时间的秒数 {"startTimestamp":"1600000000"}
 */
class PvTimeListener(private val jsCallback: JSCallback) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
        val jsonObject = JSONObject()
        // date!! throws if the picker passes null. Dividing drops the milliseconds, so
        // 1600000000123 becomes "1600000000".
        jsonObject["startTimestamp"] = (date!!.time / 1000).toString()
        jsCallback.invoke(jsonObject.toJSONString())
    }
}
