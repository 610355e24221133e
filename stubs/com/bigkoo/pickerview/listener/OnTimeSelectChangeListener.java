// Stand-in for the Android-PickerView library (not served): called while the time wheels scroll.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
