// Stand-in for the Android-PickerView library (not served): collects the time picker's settings;
// build() makes a TimePickerView, build(view) shows the current settings on an existing one.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Typeface;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Each setter writes one field of a single PickerOptions and returns the builder for chaining.
 * build() hands those options to a new TimePickerView, and build(view) reapplies them to an
 * existing view.
 */
public class TimePickerBuilder {
    private final PickerOptions options;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options = new PickerOptions(context);
        options.timeSelectListener = listener;
    }

    public TimePickerBuilder setLayoutRes(int layoutRes) {
        options.layoutRes = layoutRes;
        return this;
    }

    public TimePickerBuilder setLayoutRes(int layoutRes, CustomListener customListener) {
        options.layoutRes = layoutRes;
        options.customListener = customListener;
        return this;
    }

    /** Year, month, day, hour, minute, second, week of year. */
    public TimePickerBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins,
                                      String seconds, String week) {
        options.labels = new String[]{year, month, day, hours, mins, seconds, week};
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        options.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        options.startDate = startDate;
        options.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setStartDate(Calendar startDate) {
        options.startDate = startDate;
        return this;
    }

    public TimePickerBuilder setEndDate(Calendar endDate) {
        options.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int textSize) {
        options.textSizeContent = textSize;
        return this;
    }

    public TimePickerBuilder setTitleText(String titleText) {
        options.titleText = titleText;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        options.textColorCenter = color;
        return this;
    }

    /**
     * Stored but never drawn here: the NumberPicker wheels ignore this colour, the divider colour,
     * the typeface and the line spacing, unlike the library, whose wheels apply all four.
     */
    public TimePickerBuilder setTextColorOut(int color) {
        options.textColorOut = color;
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        options.dividerColor = color;
        return this;
    }

    public TimePickerBuilder setTypeface(Typeface typeface) {
        options.typeface = typeface;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        options.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    /** Whether the selection divider lines are drawn. */
    public TimePickerBuilder isLine(boolean isLine) {
        options.isLine = isLine;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        options.outSideCancelable = cancelable;
        return this;
    }

    /** Where the dialog sits: Gravity.BOTTOM (default) or Gravity.TOP. */
    public TimePickerBuilder setViewGravity(int gravity) {
        options.gravity = gravity;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        options.timeSelectChangeListener = listener;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }

    public TimePickerView build(TimePickerView view) {
        view.applyOptions(options);
        return view;
    }
}
