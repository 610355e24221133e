/*
 * Shows native wheel pickers for Weex pages through two JS methods, each of which parses a JSON
 * string into a PickerModuleBean. showPickerView shows a list picker filled from dataArray, and
 * its listener objects receive the JSCallback. showDatePicker either shows a single date or time
 * sheet anchored at the bottom or top, or shows a two-field timeslot picker. In the timeslot
 * picker, isBtnTime2, btn_time1, btn_time2 and pvTimeslot are shared state: scrolling the wheel
 * writes into the active field, and the first confirm moves editing to the second field. The
 * second confirm parses both field texts back into timestamps in seconds and reports them. getTime
 * and getCurrentSlectTime must agree on the text format used for each mode.
 */
package com.cyvilor.weex.extend.module

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.StringOrientationBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.cyvilor.weex.R
import com.cyvilor.weex.bean.PickerModuleBean
import com.google.gson.Gson
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PickerModule : WXModule() {

    /**
     * True while the second field of the timeslot picker is being edited and false while the first
     * is. It is internal so that TimeslotClickListener can switch it.
     */
    internal var isBtnTime2 = false
    /**
     * These are lateinit, so both fields must be assigned before the end of showTimeslot writes to
     * them, or Kotlin throws UninitializedPropertyAccessException.
     */
    internal lateinit var btn_time1: TextView
    internal lateinit var btn_time2: TextView
    /**
     * A new picker is built on each showTimeslot call, and the select listener and switchBtnTime
     * reach it through this field.
     */
    private lateinit var pvTimeslot: TimePickerView

    @JSMethod
    fun showPickerView(data: String, jsCallback: JSCallback) {
        // Gson throws on malformed JSON. Later, titleLabelFont.toInt() throws on an empty or
        // non-integer value such as "16.5", and outSideCancelable.toBoolean() is true only for
        // "true" in any letter case.
        val pickerViewBean: PickerModuleBean = Gson().fromJson(data, PickerModuleBean::class.java)
        // The cast needs the Weex instance to run inside an Activity, and any other context throws
        // ClassCastException.
        val context = mWXSDKInstance.context as Activity
        // Orientation "0" uses the options picker, and any other value, null included, uses the
        // string-orientation builder with the same styling.
        if ("0" == pickerViewBean.orientation) {
            val pvCustomOptions = OptionsPickerBuilder(context, PvCustomOptionsListener(pickerViewBean, jsCallback))
                    .setContentTextSize(pickerViewBean.titleLabelFont.toInt())
                    .setTextColorCenter(switchColor(context, pickerViewBean.titleLabelTextColor))
                    .setTextColorOut(switchColor(context, pickerViewBean.textColorOfOtherRow))
                    .setDividerColor(switchColor(context, pickerViewBean.middleViewBackgroundColor))
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setLineSpacingMultiplier(2f)
                    .setTitleText(pickerViewBean.title)
                    .setOutSideCancelable(pickerViewBean.outSideCancelable.toBoolean())
                    .build<Any>()
            // dataArray fills the wheel, and the selection is handled by the listener that was
            // given the callback.
            pvCustomOptions.setPicker(pickerViewBean.dataArray)
            pvCustomOptions.show()
        } else {
            val pvStr = StringOrientationBuilder(context, PvStringListener(pickerViewBean, jsCallback))
                    .setContentTextSize(pickerViewBean.titleLabelFont.toInt())
                    .setTextColorCenter(switchColor(context, pickerViewBean.titleLabelTextColor))
                    .setTextColorOut(switchColor(context, pickerViewBean.textColorOfOtherRow))
                    .setDividerColor(switchColor(context, pickerViewBean.middleViewBackgroundColor))
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setLineSpacingMultiplier(2f)
                    .setTitleText(pickerViewBean.title)
                    .setOutSideCancelable(pickerViewBean.outSideCancelable.toBoolean())
                    .build<Any>()
            pvStr.setPicker(pickerViewBean.dataArray)
            pvStr.show()
        }
    }

    private fun initCustomOptionPicker() {
        val options1Items: MutableList<String> = ArrayList()
        options1Items.add("1")
        options1Items.add("2")
        options1Items.add("3")
    }

    @JSMethod
    fun showDatePicker(data: String, jsCallback: JSCallback) {
        val pickerViewBean: PickerModuleBean = Gson().fromJson(data, PickerModuleBean::class.java)
        val context = mWXSDKInstance.context as Activity
        // Style "sheet" anchors a single picker at the bottom and "sheetTop" anchors it at the
        // top. Any other style, null included, opens the two-field timeslot picker.
        if ("sheet" == pickerViewBean.style) {
            showTimePicker(context, jsCallback, pickerViewBean, Gravity.BOTTOM)
        } else if ("sheetTop" == pickerViewBean.style) {
            showTimePicker(context, jsCallback, pickerViewBean, Gravity.TOP)
        } else {
            showTimeslot(context, jsCallback, pickerViewBean)
        }
    }

    private fun showTimePicker(context: Activity, jsCallback: JSCallback, pickerViewBean: PickerModuleBean, gravity: Int) {
        val pickerViewBuilder: TimePickerView = TimePickerBuilder(context, PvTimeListener(jsCallback))
                .setType(switchDatePickerMode(pickerViewBean.datePickerMode))
                .setLabel("", "", "", "", "", "", "")
                .apply {
                    // The start value is now, so a missing startTimestamp or an unlisted mode
                    // opens the wheel at the current time.
                    val tickTime: Calendar = Calendar.getInstance()
                    if (pickerViewBean.startTimestamp.isNotEmpty()) {
                        when (pickerViewBean.datePickerMode) {
                            "datePickerModeDate", "datePickerModeYearAndMonth" -> {
                                // startTimestamp is in seconds, so it is multiplied by 1000
                                // because Date takes milliseconds.
                                tickTime.time = Date(pickerViewBean.startTimestamp.toLong() * 1000)
                            }
                            "datePickerModeTime" -> {
                                // A zero or negative timestamp falls back to the current time.
                                val startDate = if (pickerViewBean.startTimestamp.isNotEmpty() && pickerViewBean.startTimestamp.toLong() > 0) {
                                    Date(pickerViewBean.startTimestamp.toLong() * 1000)
                                } else Date()
                                // Only hour and minute are taken, through the "HH:mm" text that
                                // getTime writes for this mode. For example, "08:05" sets 8 and 5
                                // while the date stays today, inside the today-only range that
                                // time modes get.
                                val currDate = getTime(pickerViewBean.datePickerMode, startDate)
                                val currArr = currDate.split(":")
                                tickTime.set(Calendar.HOUR_OF_DAY, currArr[0].toInt())
                                tickTime.set(Calendar.MINUTE, currArr[1].toInt())
                            }
                        }
                    }
                    setDate(tickTime)
                }
                    .setRangDate(getStartTime(pickerViewBean), getEndTime(pickerViewBean))
                    .setContentTextSize(pickerViewBean.titleLabelFont.toInt())
                    .setTitleText(pickerViewBean.title)
                    .setTextColorCenter(switchColor(context, pickerViewBean.titleLabelTextColor))
                    .setTextColorOut(switchColor(context, pickerViewBean.textColorOfOtherRow))
                    .setDividerColor(switchColor(context, pickerViewBean.middleViewBackgroundColor))
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setLineSpacingMultiplier(2f)
                    .isLine(true)
                    .setOutSideCancelable(pickerViewBean.outSideCancelable.toBoolean())
                    .setViewGravity(gravity)
                    .build()
        // The back key does not close the picker, so only its own controls, or outside taps when
        // enabled, dismiss it.
        pickerViewBuilder.setKeyBackCancelable(false)
        pickerViewBuilder.show()
    }

    private fun showTimeslot(context: Activity, jsCallback: JSCallback, pickerViewBean: PickerModuleBean) {
        // Confirm is handled twice per slot. The first confirm stores the wheel date in the first
        // field and switches to the second, and the second confirm reports both fields and closes.
        pvTimeslot = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                if (isBtnTime2) {//检查第二个按钮是否选中
                    isBtnTime2 = false
                    val jsonObject = JSONObject()
                    // Both timestamps are rebuilt from the field texts rather than from date, and
                    // /1000 turns milliseconds into seconds, which are sent as strings.
                    jsonObject["startTimestamp"] = (getCurrentSlectTime(pickerViewBean.datePickerMode, true).time.time / 1000).toString()
                    jsonObject["endTimestamp"] = (getCurrentSlectTime(pickerViewBean.datePickerMode, false).time.time / 1000).toString()
                    jsCallback.invoke(jsonObject.toJSONString())
                    pvTimeslot.dismiss()
                } else {
                    // The !! throws if the library passes a null date.
                    btn_time1.text = getTime(pickerViewBean.datePickerMode, date!!)
                    isBtnTime2 = true
                    // Because the flag is now true, switchBtnTime moves the wheel to the first
                    // field's time, so the second pick starts from the first.
                    switchBtnTime(context, isBtnTime2, pickerViewBean)
                }
            }
        })

                .setLayoutRes(R.layout.wx_layout_pvstr_timeslot, TimeslotLayoutListener(this, pickerViewBean, context))
                .setType(switchDatePickerMode(pickerViewBean.datePickerMode))
                .setLabel("", "", "", "", "", "", "")
                .apply {
                    // Unlike the sheet picker, datePickerModeYearAndMonth here ignores
                    // startTimestamp and opens at the current time.
                    val tickTime = Calendar.getInstance()
                    when (pickerViewBean.datePickerMode) {
                        "datePickerModeDate" -> {
                            // startTimestamp is in seconds; an empty one opens at the current
                            // time, as the sheet picker does.
                            if (pickerViewBean.startTimestamp.isNotEmpty()) {
                                tickTime.time = Date(pickerViewBean.startTimestamp.toLong() * 1000)
                            }
                        }
                        "datePickerModeTime" -> {
                            val startDate = if (pickerViewBean.startTimestamp.isNotEmpty() && pickerViewBean.startTimestamp.toLong() > 0) {
                                Date(pickerViewBean.startTimestamp.toLong() * 1000)
                            } else Date()
                            val currDate = getTime(pickerViewBean.datePickerMode, startDate)
                            val currArr = currDate.split(":")
                            tickTime.set(Calendar.HOUR_OF_DAY, currArr[0].toInt())
                            tickTime.set(Calendar.MINUTE, currArr[1].toInt())
                        }
                    }
                    setDate(tickTime)
                }
                .setRangDate(getStartTime(pickerViewBean), getEndTime(pickerViewBean))
                .setContentTextSize(pickerViewBean.titleLabelFont.toInt())
                .setTitleText(pickerViewBean.title)
                .setTextColorCenter(switchColor(context, pickerViewBean.titleLabelTextColor))
                .setTextColorOut(switchColor(context, pickerViewBean.textColorOfOtherRow))
                .setDividerColor(switchColor(context, pickerViewBean.middleViewBackgroundColor))
                .setTypeface(Typeface.DEFAULT_BOLD)
                .setLineSpacingMultiplier(2f)
                .setOutSideCancelable(pickerViewBean.outSideCancelable.toBoolean())
                .isLine(true)
                .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                    // Each scroll rewrites whichever field is active, so the fields follow the
                    // wheel before any confirm.
                    override fun onTimeSelectChanged(date: Date?) {
                        //滚动监听
                        if (isBtnTime2) {
                            btn_time2.text = getTime(pickerViewBean.datePickerMode, date!!)
                        } else {
                            btn_time1.text = getTime(pickerViewBean.datePickerMode, date!!)
                        }
                    }
                }).build()
        pvTimeslot.setKeyBackCancelable(false)
        // Both fields start at the time the wheel opens on, so any order of taps gives a slot.
        btn_time1.text = getTime(pickerViewBean.datePickerMode, pvTimeslot.returnDataNocallback())
        btn_time2.text = btn_time1.text
        pvTimeslot.show()
    }

    /**
     * The active field gets confirmButtonTextColor and the other gets lineBackgroundColor. The
     * wheel then jumps to the time parsed from the field not being edited.
     */
    fun switchBtnTime(context: Activity, isBtnTime2: Boolean, pickerViewBean: PickerModuleBean) {//切换选择的按钮
        btn_time1.setTextColor(switchColor(context, if (isBtnTime2) pickerViewBean.lineBackgroundColor else pickerViewBean.confirmButtonTextColor))
        btn_time2.setTextColor(switchColor(context, if (isBtnTime2) pickerViewBean.confirmButtonTextColor else pickerViewBean.lineBackgroundColor))
        pvTimeslot.setDate(getCurrentSlectTime(pickerViewBean.datePickerMode, isBtnTime2))
    }

    /**
     * Turns a field's text back into a Calendar by splitting it on the separators getTime uses for
     * the mode. Text in any other format throws NumberFormatException or
     * IndexOutOfBoundsException.
     */
    private fun getCurrentSlectTime(datePickerMode: String, isBtnTime2: Boolean): Calendar {
        val currTime: Calendar = Calendar.getInstance()
        // The flag picks the other field's text: true reads btn_time1, false reads btn_time2.
        val text = if (isBtnTime2) btn_time1.text else btn_time2.text
        if (datePickerMode == "datePickerModeDate" || datePickerMode == "datePickerModeDateHour"
                || datePickerMode == "datePickerModeYear" || datePickerMode == "datePickerModeYearAndMonth") {
            // Text is as getTime writes it for the mode: "yyyy/MM/dd", "yyyy/MM/dd HH", "yyyy" or
            // "yyyy/MM" here, "MM:dd" or "MM:dd HH" below and "HH:mm" otherwise. Fields not
            // set keep the current date and time, so "08:05" yields today at 08:05 with the
            // current seconds.
            val currDate = text.split("/", " ")
            currTime.set(Calendar.YEAR, currDate[0].toInt())
            // Calendar months count from 0, so "08" sets MONTH to 7.
            if (currDate.size > 1) currTime.set(Calendar.MONTH, currDate[1].toInt() - 1)
            if (currDate.size > 2) currTime.set(Calendar.DAY_OF_MONTH, currDate[2].toInt())
            if (currDate.size > 3) currTime.set(Calendar.HOUR_OF_DAY, currDate[3].toInt())
        } else if (datePickerMode == "datePickerModeMonthDay" || datePickerMode == "datePickerModeMonthDayHour") {
            val currDate = text.split(":", " ")
            // These formats carry no year, so the current year stays.
            currTime.set(Calendar.MONTH, currDate[0].toInt() - 1)
            currTime.set(Calendar.DAY_OF_MONTH, currDate[1].toInt())
            if (currDate.size > 2) currTime.set(Calendar.HOUR_OF_DAY, currDate[2].toInt())
        } else {
            // Covers datePickerModeTime, datePickerModeYearWeek and every unlisted mode, matching
            // the "HH:mm" fallback in getTime.
            val currDate = text.split(":")
            currTime.set(Calendar.HOUR_OF_DAY, currDate[0].toInt())
            currTime.set(Calendar.MINUTE, currDate[1].toInt())
        }
        return currTime
    }

    /**
     * Each mode gets a fixed pattern, and unlisted modes fall back to "HH:mm". getCurrentSlectTime
     * parses exactly these texts back, so a change to a pattern here must be matched there.
     */
    private fun getTime(datePickerMode: String, date: Date): String {//格式化时间
        return when (datePickerMode) {
            "datePickerModeDate" -> SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(date)
            "datePickerModeMonthDayHour" -> SimpleDateFormat("MM:dd HH", Locale.CHINA).format(date)
            "datePickerModeMonthDay" -> SimpleDateFormat("MM:dd", Locale.CHINA).format(date)
            "datePickerModeDateHour" -> SimpleDateFormat("yyyy/MM/dd HH", Locale.CHINA).format(date)
            "datePickerModeYear" -> SimpleDateFormat("yyyy", Locale.CHINA).format(date)
            "datePickerModeYearAndMonth" -> SimpleDateFormat("yyyy/MM", Locale.CHINA).format(date)
            else -> {
                SimpleDateFormat("HH:mm", Locale.CHINA).format(date)
            }
        }
    }

    /**
     * Only these five uppercase hex strings map to color resources. Anything else, for example
     * "#009EE6" or "009ee6", gets the 333333 color.
     */
    private fun switchColor(context: Context, str: String): Int {//颜色切换
        return when (str) {
            "009EE6" -> ContextCompat.getColor(context, R.color.wx_color_009EE6)
            "A8A8A8" -> ContextCompat.getColor(context, R.color.wx_color_A8A8A8)
            "F7F7F7" -> ContextCompat.getColor(context, R.color.wx_color_F7F7F7)
            "999999" -> ContextCompat.getColor(context, R.color.wx_color_999999)
            "333333" -> ContextCompat.getColor(context, R.color.wx_color_333333)
            else -> {
                ContextCompat.getColor(context, R.color.wx_color_333333)
            }
        }
    }

    private fun switchDatePickerMode(datePickerMode: String?): BooleanArray {//模式切换
        // 默认只显示 时分
        var type = booleanArrayOf(false, false, false, true, true, false, false)
        // A null or unlisted mode keeps the default. Entries follow the column order that setType
        // expects, and per the default's comment, entries 3 and 4 are the hour and minute wheels.
        type = when (datePickerMode) {
            "datePickerModeDate" -> {
                booleanArrayOf(true, true, true, false, false, false, false)
            }
            "datePickerModeDateHour" -> {
                booleanArrayOf(true, true, true, true, false, false, false)
            }
            "datePickerModeMonthDay" -> {
                booleanArrayOf(false, true, true, false, false, false, false)
            }
            "datePickerModeMonthDayHour" -> {
                booleanArrayOf(false, true, true, true, false, false, false)
            }
            "datePickerModeYear" -> {
                booleanArrayOf(true, false, false, false, false, false, false)
            }
            "datePickerModeYearWeek" -> {
                booleanArrayOf(true, false, false, false, false, false, true)
            }
            "datePickerModeYearAndMonth" -> {
                booleanArrayOf(true, true, false, false, false, false, false)
            }
            else -> type
        }
        return type
    }

    /**
     * minimumDate is read as milliseconds for datePickerModeDate but as seconds for
     * datePickerModeYearAndMonth, and an empty or non-numeric value throws NumberFormatException.
     * Every other mode starts today at 00:00:00.000.
     */
    private fun getStartTime(pickerViewBean: PickerModuleBean): Calendar {
        val startDate = Calendar.getInstance()
        when {
            pickerViewBean.datePickerMode == "datePickerModeDate" -> {
                startDate.time = Date(pickerViewBean.minimumDate.toLong())
            }
            pickerViewBean.datePickerMode == "datePickerModeYearAndMonth" -> {
                startDate.time = Date(pickerViewBean.minimumDate.toLong() * 1000)
            }
            else -> {
                startDate.set(Calendar.HOUR_OF_DAY, 0)
                startDate.set(Calendar.MINUTE, 0)
                startDate.set(Calendar.SECOND, 0)
                startDate.set(Calendar.MILLISECOND, 0)
            }
        }
        return startDate
    }

    /**
     * Mirrors getStartTime using maximumDate. Other modes end today at 23:59:59.999, so time-only
     * pickers stay within one day.
     */
    private fun getEndTime(pickerViewBean: PickerModuleBean): Calendar {
        val endDate = Calendar.getInstance()
        when {
            pickerViewBean.datePickerMode == "datePickerModeDate" -> {
                endDate.time = Date(pickerViewBean.maximumDate.toLong())
            }
            pickerViewBean.datePickerMode == "datePickerModeYearAndMonth" -> {
                endDate.time = Date(pickerViewBean.maximumDate.toLong() * 1000)
            }
            else -> {
                endDate.set(Calendar.HOUR_OF_DAY, 23)
                endDate.set(Calendar.MINUTE, 59)
                endDate.set(Calendar.SECOND, 59)
                endDate.set(Calendar.MILLISECOND, 999)
            }
        }
        return endDate
    }
}
