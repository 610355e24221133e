// Stand-in for Aliyun's SharedPreferenceUtil (com.aliyun.svideo.common.utils, not served): a small
// working replacement storing strings in the app's one preference file, "cmrepast_prefs", with the
// context given to Tools.init. The app's WXSharedPreferenceUtil uses this same store.
package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    private static final SharedPreferenceUtil sInstance = new SharedPreferenceUtil();

    public static SharedPreferenceUtil getInstance() {
        return sInstance;
    }

    /** The stored value, or "" when there is none. */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private SharedPreferences prefs() {
        return Tools.getInstance().getContext().getSharedPreferences("cmrepast_prefs", Context.MODE_PRIVATE);
    }
}
