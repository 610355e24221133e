/*
 * Makes the second timeslot field active: it sets the flag, recolors both fields and moves the
 * wheel.
 */
package com.cyvilor.weex.extend.module

import android.view.View

internal class TimeslotClickListener(private val outer: TimeslotLayoutListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        outer.picker.isBtnTime2 = true
        outer.picker.switchBtnTime(outer.context, outer.picker.isBtnTime2, outer.pickerViewBean)
    }
}
