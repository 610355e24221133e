// Stand-in for the Android-PickerView library (not served): the settings the builders collect and
// the picker views read.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public OnOptionsSelectListener optionsSelectListener;
    /** 0: the built-in layout (cancel, title, confirm, wheels). */
    public int layoutRes;
    public CustomListener customListener;
    /** Year, month, day, hour, minute, second, week of year. */
    public boolean[] type = {true, true, true, false, false, false, false};
    public String[] labels = {"", "", "", "", "", "", ""};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** In sp. */
    public int textSizeContent = 18;
    public int textColorCenter = 0xFF2A2A2A;
    // NumberPicker draws every row with one paint and has no divider colour, typeface or line
    // spacing setter: these four are kept only.
    public int textColorOut = 0xFFA8A8A8;
    public int dividerColor = 0xFFD5D5D5;
    public Typeface typeface = Typeface.DEFAULT;
    public float lineSpacingMultiplier = 1.6f;
    /** Whether the selection divider lines are drawn. */
    public boolean isLine = true;
    public String titleText = "";
    public boolean outSideCancelable = true;
    public int gravity = Gravity.BOTTOM;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
