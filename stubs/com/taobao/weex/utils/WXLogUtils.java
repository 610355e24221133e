// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// its logger, written straight to android.util.Log.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
