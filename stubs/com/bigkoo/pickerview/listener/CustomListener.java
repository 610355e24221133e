// Stand-in for the Android-PickerView library (not served): receives the custom layout given to
// setLayoutRes(layout, listener) once it is inflated, before the wheels are added.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
