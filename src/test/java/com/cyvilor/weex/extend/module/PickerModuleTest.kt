/*
 * Checks each PickerModule dialog by driving the NumberPicker wheels and the confirm button in the
 * most recently shown dialog, then reading what the JS callback received. An option picker replies
 * with an index and a value, and a sheet-style date picker with one timestamp. A timeslot picker
 * needs two confirms, the first for the start and the second for the end, and replies once with
 * both. Timestamps come as seconds in strings, so the test multiplies by 1000 before formatting
 * them in the local time zone.
 */
package com.cyvilor.weex.extend.module

import android.view.Gravity
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.idle
import com.cyvilor.cmrepast.js
import com.cyvilor.cmrepast.views
import com.cyvilor.weex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** "PickerModule": each picker shows, and confirming reports the pick to JS. */
@RunWith(RobolectricTestRunner::class)
class PickerModuleTest {
    /**
     * dialog is a getter, so each use reads the most recently shown dialog. A test that must keep
     * one dialog across later shows copies it, as slotDialog does.
     */
    private val dialog get() = ShadowDialog.getLatestDialog()
    /**
     * Only visible NumberPickers count, so wheels hidden for the current mode don't shift the
     * positions the tests index into.
     */
    private fun wheels() = views(dialog.window!!.decorView).filter { it is NumberPicker && it.visibility == View.VISIBLE }.map { it as NumberPicker }
    /**
     * confirm clicks the first TextView anywhere in the dialog whose text equals the confirm
     * label. It calls idle() before returning, so the assertions that follow read the replies
     * after the click's work.
     */
    private fun confirm() = views(dialog.window!!.decorView).first { it is TextView && it.text == "确定" }.performClick().also { idle() }

    /** Turns a wheel as a finger does: the picker hears the change. */
    private fun NumberPicker.turnTo(v: Int) = value.let { old -> value = v; shadowOf(this).onValueChangeListener?.onValueChange(this, old, v) }

    @Test
    fun optionPickers() {
        val a = AppStart.launch().get()
        for (orientation in listOf("0", "1")) {
            val picked = Replies()
            a.js("PickerModule", "showPickerView", """{"dataArray":["堂食","外卖","自提"],"orientation":"$orientation"}""", picked)
            assertTrue(dialog.isShowing)
            // turnTo(2) selects the third entry of dataArray, so the reply carries index "2" and
            // that entry's text. The loop shows both orientations give the same reply.
            wheels().single().turnTo(2)
            confirm()
            assertEquals(orientation, listOf("""{"index":"2","value":"自提"}"""), picked.values)
        }
    }

    @Test
    fun datePickers() {
        val a = AppStart.launch().get()
        // "sheet" opens at the bottom, "sheetTop" at the top; the day after startTimestamp is picked
        for ((style, gravity) in listOf("sheet" to Gravity.BOTTOM, "sheetTop" to Gravity.TOP)) {
            val picked = Replies()
            a.js("PickerModule", "showDatePicker", """{"style":"$style","datePickerMode":"datePickerModeDate","startTimestamp":"1600000000"}""", picked)
            assertEquals(gravity, dialog.window!!.attributes.gravity)
            // The third visible wheel is the day in this mode. One step forward adds 86400
            // seconds: 1600000000 + 86400 = 1600086400.
            wheels()[2].let { it.turnTo(it.value + 1) }
            confirm()
            assertEquals(style, listOf("""{"startTimestamp":"1600086400"}"""), picked.values)
        }

        // Any other style: the timeslot picker; confirm takes the start, then the end, and both go to JS
        val slot = Replies()
        a.js("PickerModule", "showDatePicker", """{"style":"timeslot"}""", slot)
        // Kept in slotDialog because dialog points at newer dialogs after later shows, and the
        // final check has to test this one.
        val slotDialog = dialog
        // In the default timeslot mode, the first two visible wheels are the hour and the minute.
        val (hour, minute) = wheels()
        val (start, end) = listOf(R.id.btn_time1, R.id.btn_time2).map { slotDialog.findViewById<TextView>(it) }
        hour.turnTo(9)
        minute.turnTo(30)
        assertEquals("09:30", start.text)
        confirm()
        // After the first confirm the callback is still empty: the start is held. The wheels now
        // edit the end field, since turning the hour to 18 changes only the end text, to 18:30.
        assertEquals(slot.values, listOf<Any?>())
        hour.turnTo(18)
        assertEquals("18:30", end.text)
        confirm()
        val reply = JSON.parseObject(slot.values.single() as String)
        val day = SimpleDateFormat("yyyy-MM-dd").format(Date())
        fun at(key: String) = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(reply.getString(key).toLong() * 1000))
        // Both times are expected on today's date, because no startTimestamp or datePickerMode was
        // given.
        assertEquals("$day 09:30" to "$day 18:30", at("startTimestamp") to at("endTimestamp"))
        assertFalse(slotDialog.isShowing)

        // Both fields start at the wheel's time: tapping them first and confirming twice gives that slot
        val now = Replies()
        a.js("PickerModule", "showDatePicker", """{"style":"timeslot"}""", now)
        val fields = listOf(R.id.btn_time2, R.id.btn_time1).map { dialog.findViewById<TextView>(it) }
        // opened is read from the end field before any tap. Both reply times must equal it, so a
        // field that is tapped but never turned keeps the wheel's opening time.
        val opened = fields[0].text.toString()
        fields.forEach { it.performClick() }
        confirm()
        confirm()
        val times = JSON.parseObject(now.values.single() as String).let { r -> listOf("startTimestamp", "endTimestamp").map { SimpleDateFormat("HH:mm").format(Date(r.getString(it).toLong() * 1000)) } }
        assertEquals(listOf(opened, opened), times)

        // A date slot with no startTimestamp opens at today; a year-and-month slot reads back its "yyyy/MM" fields
        for ((mode, format, range) in listOf(Triple("datePickerModeDate", "yyyy/MM/dd", ""),
                Triple("datePickerModeYearAndMonth", "yyyy/MM", ""","minimumDate":"1393122033","maximumDate":"1806200433""""))) {
            val picked = Replies()
            a.js("PickerModule", "showDatePicker", """{"style":"timeslot","datePickerMode":"$mode"$range}""", picked)
            confirm()
            confirm()
            val reply = JSON.parseObject(picked.values.single() as String)
            val today = SimpleDateFormat(format).format(Date())
            // Comparing strings in the mode's format, such as yyyy/MM, ignores the parts the mode
            // doesn't show, so only the shown fields have to match today.
            assertEquals(mode, listOf(today, today), listOf("startTimestamp", "endTimestamp").map { SimpleDateFormat(format).format(Date(reply.getString(it).toLong() * 1000)) })
        }
    }
}
