// Stand-in for Aliyun's ToastUtil (com.aliyun.common.utils, not served): a small working
// replacement showing the text in an Android Toast.
package com.aliyun.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
