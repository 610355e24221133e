// Stand-in for the Android-PickerView library (not served): the options / string picker's confirm
// listener (index of the picked item in options1; the pickers here have one column).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
