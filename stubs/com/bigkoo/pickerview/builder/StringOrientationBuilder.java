// Stand-in for the Android-PickerView library (not served): the string picker PickerModule opens
// for an orientation other than "0". Its callers use it exactly as the options picker (a list of
// strings, the same setters, build, setPicker, show, and the picked index reported to an
// OnOptionsSelectListener), so it is the options picker under this name.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class StringOrientationBuilder extends OptionsPickerBuilder {
    public StringOrientationBuilder(Context context, OnOptionsSelectListener listener) {
        super(context, listener);
    }
}
