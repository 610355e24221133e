/*
 * A Weex date and time picker built on the pickerview library's TimePickerView. Each prop setter
 * only changes the shared TimePickerBuilder. The view created in initComponentHostView is handed
 * back to build(timePickerView) 500 ms later. Wheel changes turn into a didSelectedDate event
 * holding a JSON PickerTimeResult with year, month (1-based), day and Unix seconds, but only when
 * the autoSelected prop is true and JS has registered the event. getCurrentSelectedDate returns
 * the same JSON shape on demand.
 */
package com.cyvilor.weex.extend.component

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.view.ViewGroup

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.cyvilor.weex.R
import com.cyvilor.weex.bean.PickerTimeResult
import com.google.gson.Gson
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXComponentProp
import com.taobao.weex.ui.component.WXVContainer

import java.util.Calendar
import java.util.Date

/**
 * 时间选择器组件
 */
class WXDatePickerComponent : WXComponent<ViewGroup> {

    internal lateinit var timePickerBuilder: TimePickerBuilder
    internal lateinit var timePickerView: TimePickerView

    internal var wxInstance: WXSDKInstance


    constructor(instance: WXSDKInstance, parent: WXVContainer<*>,
                basicComponentData: BasicComponentData<*>) : super(instance, parent, basicComponentData) {
        wxInstance = instance
    }

    constructor(instance: WXSDKInstance, parent: WXVContainer<*>, type: Int,
                basicComponentData: BasicComponentData<*>) : super(instance, parent, type, basicComponentData) {
        wxInstance = instance
    }

    override fun initComponentHostView(context: Context): ViewGroup {
        // The confirm listener is left empty, so selections are reported only through the change
        // listener below.
        timePickerBuilder = TimePickerBuilder(context, OnTimeSelectListener { date, v -> })
                .setLayoutRes(R.layout.pickerview_time_notitle)
                .setLabel("", "", "", "", "", "", "")
                .setDate(Calendar.getInstance())
                .setTypeface(Typeface.DEFAULT_BOLD)
                .setLineSpacingMultiplier(2.0f)
                .isLine(true)
                .setOutSideCancelable(false)
                .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                    override fun onTimeSelectChanged(date: Date) {
                        // Two gates must both be open: the autoSelected prop and a registered
                        // didSelectedDate listener.
                        if (autoSelected){
                            val calendar = Calendar.getInstance()
                            calendar.time = date
                            if (didSelectedDate){
                                // Calendar.MONTH is zero-based, hence the +1, and seconds come
                                // from integer division of milliseconds, so date.time 1999 gives
                                // "1".
                                fireEvent("didSelectedDate", mutableMapOf("didSelectedDate" to Gson().toJson(
                                        PickerTimeResult(
                                                calendar.get(Calendar.YEAR).toString(),
                                                (calendar.get(Calendar.MONTH) + 1).toString(),
                                                calendar.get(Calendar.DAY_OF_MONTH).toString(),
                                                (date.time / 1000).toString()
                                        )
                                )))
                            }
                        }
                    }
                })

        // The Handler binds to the current thread's looper. The runnable is posted before
        // timePickerView is assigned, but it runs after the assignment below, so the lateinit read
        // succeeds.
        Handler().postDelayed(object :Runnable{
            override fun run() {
                timePickerBuilder.build(timePickerView)
            }
        },500)
        timePickerView = timePickerBuilder.build()
        return timePickerView.rootView
    }

    /**
     * 设置选圈器模式
     */
    @WXComponentProp(name = "datePickerMode")
    fun datePickerMode(string: String){
        // Expects one of the mode names in switchDatePickerMode; any other string falls back to
        // its default flags.
        timePickerBuilder.setType(switchDatePickerMode(string))
    }

    /**
     * 设置选中行文字颜色
     */
    @WXComponentProp(name = "textColorOfSelectedRow")
    fun textColorOfSelectedRow(string: String) {
        timePickerBuilder.setTextColorCenter(argbColor(string))
    }


    /**
     * 设置文字大小
     */
    @WXComponentProp(name = "textFontOfSelectedRow")
    fun textFontOfSelectedRow(string: String) {
        // The value must be a plain integer string, and input such as "16px" throws
        // NumberFormatException.
        timePickerBuilder.setContentTextSize(string.toInt())
    }

    /**
     * 其他行文字大小，暂不处理
     */
    @WXComponentProp(name = "textFontOfOtherRow")
    fun textFontOfOtherRow(string: String) {

    }

    /**
     * 设置其他行文字颜色
     */
    @WXComponentProp(name = "textColorOfOtherRow")
    fun textColorOfOtherRow(string: String) {
        timePickerBuilder.setTextColorOut(argbColor(string))
    }


    /**
     * 设置分割线颜色
     */
    @WXComponentProp(name = "lineBackgroundColor")
    fun lineBackgroundColor(string: String) {
        // Both this and middleViewBackgroundColor set the divider color, and they differ only in
        // isLine, true here.
        timePickerBuilder
                .setDividerColor(argbColor(string))
                .isLine(true)
    }

    /**
     * 设置分割线颜色
     */
    @WXComponentProp(name = "middleViewBackgroundColor")
    fun middleViewBackgroundColor(string: String) {
        // Whichever of the two divider props is applied last decides the isLine value.
        timePickerBuilder
                .setDividerColor(argbColor(string))
                .isLine(false)
    }

    /**
     * 最大选择日期
     */
    @WXComponentProp(name = "maximumDateString")
    fun maximumDateString(string: String) {
        val cal = Calendar.getInstance()
        // The prop carries seconds, so "120" becomes Date(120000 ms), and a non-numeric string
        // throws NumberFormatException.
        cal.time = Date(string.toLong() * 1000)
        timePickerBuilder.setEndDate(cal)
    }

    /**
     * 最小选择日期
     */
    @WXComponentProp(name = "minimunDateString")
    fun minimunDateString(string: String) {
        val cal = Calendar.getInstance()
        // Same seconds-to-milliseconds conversion as maximumDateString, applied to the start
        // bound.
        cal.time = Date(string.toLong()* 1000)
        timePickerBuilder.setStartDate(cal)
    }

    /**
     * 默认时间
     */
    @WXComponentProp(name = "defaultTimestamp")
    fun defaultTimestamp(defaultTimestamp: String) {
        val cal = Calendar.getInstance()
        // Same seconds-to-milliseconds conversion, used as the initially selected date.
        cal.time = Date(defaultTimestamp.toLong()* 1000)
        timePickerBuilder.setDate(cal)
    }

    var autoSelected = false

    /**
     * 是否自动选择
     */
    @WXComponentProp(name = "autoSelected")
    fun autoSelected(string: String) {
        // String.toBoolean yields true only for "true" in any letter case, and every other value
        // turns auto events off.
        autoSelected = string.toBoolean()
    }

    /**
     * Toggled by addEvent and removeEvent, so events stop as soon as JS unregisters.
     */
    private var didSelectedDate = false

    override fun addEvent(type: String?) {
        super.addEvent(type)
        // Only didSelectedDate is tracked, and other types are only passed to super.
        when(type){
            "didSelectedDate" -> didSelectedDate = true
        }
    }

    override fun removeEvent(type: String?) {
        super.removeEvent(type)
        when(type){
            "didSelectedDate" -> didSelectedDate = false
        }
    }


    /**
     * 获取当前选择的日期
     */
    @JSMethod(uiThread = true)
    fun getCurrentSelectedDate(jsCallback: JSCallback) {
        val calendar = Calendar.getInstance()
        // Reads the wheels' current date without invoking the picker's select callbacks.
        val date = timePickerView.returnDataNocallback()
        calendar.time = date
        jsCallback.invoke(Gson().toJson(
                PickerTimeResult(
                        calendar.get(Calendar.YEAR).toString(),
                        (calendar.get(Calendar.MONTH) + 1).toString(),
                        calendar.get(Calendar.DAY_OF_MONTH).toString(),
                        (date.time / 1000).toString()
                )
        ))
    }

    /**
     * 前端传入控制时间选择器的显示类型
     */
    private fun switchDatePickerMode(datePickerMode: String): BooleanArray {
        // Each mode maps to a seven-flag array for setType, with one flag per wheel position; for
        // example, datePickerModeDateHour enables the first four.
        when (datePickerMode) {
            "datePickerModeDate" -> return booleanArrayOf(true, true, true, false, false, false, false)
            "datePickerModeDateHour" -> return booleanArrayOf(true, true, true, true, false, false, false)
            "datePickerModeYearAndMonth" -> return booleanArrayOf(true, true, false, false, false, false, false)
            "datePickerModeMonthDayHour" -> return booleanArrayOf(false, true, true, true, false, false, false)
            "datePickerModeMonthDay" -> return booleanArrayOf(false, true, true, false, false, false, false)
            "datePickerModeYear" -> return booleanArrayOf(true, false, false, false, false, false, false)
            "datePickerModeYearWeek" -> return booleanArrayOf(true, false, false, false, false, false, true)
        }
        // Unknown or missing modes enable only the fourth and fifth flags.
        return booleanArrayOf(false, false, false, true, true, false, false)
    }

    /**
     * 解析 rgba(r,g,b,a) 形式的颜色，小数分量按 0~1 换算成 0~255
     */
    private fun argbColor(color: String): Int {
        // Takes the text between the parentheses and splits it on commas, so "rgba(255,0,0,0.5)"
        // gives ["255","0","0","0.5"].
        val parts = color.subSequence(color.indexOf("(") + 1, color.indexOf(")")).split(",")
        val values = parts.map { item ->
            when {
                // A part containing a dot is treated as a 0–1 fraction, and the "0" prefix lets
                // ".5" parse; "0.5" becomes 255*0.5 = 127.5, truncated to 127.
                item.contains(".") -> (255 * ("0$item").toDouble()).toInt()
                else -> item.toInt()
            }
        }
        // The fourth value is alpha and moves to the front, so the example above yields
        // Color.argb(127, 255, 0, 0).
        return Color.argb(values[3], values[0], values[1], values[2])
    }

}
