/*
 * Wires the two buttons of the time-slot picker layout into PickerModule. Once the layout is
 * inflated, it stores both buttons on the picker and sets their click handlers. The start button
 * clears isBtnTime2 and calls switchBtnTime, while TimeslotClickListener handles the end button.
 * The picker's button fields are usable only after customLayout has run.
 */
package com.cyvilor.weex.extend.module

import android.app.Activity
import android.view.View

import com.bigkoo.pickerview.listener.CustomListener
import com.cyvilor.weex.R
import com.cyvilor.weex.bean.PickerModuleBean

/**
 * 时间段选择器布局 wx_layout_pvstr_timeslot：btn_time1 开始，btn_time2 结束
 */
class TimeslotLayoutListener(
    internal val picker: PickerModule,
    internal val pickerViewBean: PickerModuleBean,
    internal val context: Activity
) : CustomListener {
    override fun customLayout(v: View) {
        picker.btn_time1 = v.findViewById(R.id.btn_time1)
        picker.btn_time2 = v.findViewById(R.id.btn_time2)
        picker.btn_time1.setOnClickListener {
            picker.isBtnTime2 = false
            picker.switchBtnTime(context, picker.isBtnTime2, pickerViewBean)
        }
        picker.btn_time2.setOnClickListener(TimeslotClickListener(this))
    }
}
