// Stand-in for the Android-PickerView library (not served): the date / time picker. Seven wheels
// (year, month, day, hour, minute, second, week of year), shown as setType's flags say. Fields
// without a shown wheel keep the value of setDate's date; the selection stays within
// setRangDate / setStartDate / setEndDate.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.WEEK_OF_YEAR};

    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar current = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        ViewGroup container = initViews("timepicker");
        for (int i = 0; i < wheels.length; i++) {
            final int index = i;
            wheels[i] = addWheel(container);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> onWheel(index, newVal));
        }
        applyOptions(options);
    }

    /** Shows the wheels, range, date and style of the given options (TimePickerBuilder.build(view)). */
    public void applyOptions(PickerOptions options) {
        this.options = options;
        updateTitle();
        current.setTime(options.date != null ? options.date.getTime() : new Date());
        current.set(Calendar.MILLISECOND, 0);
        clamp();
        for (int i = 0; i < wheels.length; i++) {
            final String label = options.labels[i] == null ? "" : options.labels[i];
            final boolean year = i == 0;
            wheels[i].setFormatter(v -> (year ? String.valueOf(v) : String.format(Locale.US, "%02d", v)) + label);
            wheels[i].setVisibility(i < options.type.length && options.type[i] ? View.VISIBLE : View.GONE);
            style(wheels[i]);
        }
        sync();
    }

    private void onWheel(int index, int value) {
        if (index == 0 || index == 1) {
            // Year or month: keep the day, capped at the new month's length.
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[index], index == 1 ? value - 1 : value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else if (index == 6) {
            current.set(Calendar.WEEK_OF_YEAR, value);
            current.set(Calendar.DAY_OF_WEEK, current.getFirstDayOfWeek());
        } else {
            current.set(FIELDS[index], value);
        }
        clamp();
        sync();
        if (options.timeSelectChangeListener != null) {
            options.timeSelectChangeListener.onTimeSelectChanged(current.getTime());
        }
    }

    private void clamp() {
        if (options.startDate != null && current.before(options.startDate)) {
            current.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && current.after(options.endDate)) {
            current.setTimeInMillis(options.endDate.getTimeInMillis());
        }
    }

    /** Sets every wheel's range and value from current. */
    private void sync() {
        int year = current.get(Calendar.YEAR);
        set(0, options.startDate != null ? Math.min(options.startDate.get(Calendar.YEAR), year) : 1900,
                options.endDate != null ? Math.max(options.endDate.get(Calendar.YEAR), year) : 2100, year);
        set(1, 1, 12, current.get(Calendar.MONTH) + 1);
        set(2, 1, current.getActualMaximum(Calendar.DAY_OF_MONTH), current.get(Calendar.DAY_OF_MONTH));
        set(3, 0, 23, current.get(Calendar.HOUR_OF_DAY));
        set(4, 0, 59, current.get(Calendar.MINUTE));
        set(5, 0, 59, current.get(Calendar.SECOND));
        set(6, 1, current.getActualMaximum(Calendar.WEEK_OF_YEAR), current.get(Calendar.WEEK_OF_YEAR));
    }

    private void set(int index, int min, int max, int value) {
        NumberPicker wheel = wheels[index];
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
    }

    /** Moves the wheels to the given date (kept within the range). */
    public void setDate(Calendar date) {
        current.setTimeInMillis(date.getTimeInMillis());
        current.set(Calendar.MILLISECOND, 0);
        clamp();
        sync();
    }

    /** The selected date, without calling the listener. */
    public Date returnDataNocallback() {
        return current.getTime();
    }

    @Override
    public void returnData() {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(current.getTime(), submitView);
        }
    }
}
