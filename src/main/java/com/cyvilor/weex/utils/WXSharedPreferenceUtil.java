package com.cyvilor.weex.utils;

import com.aliyun.svideo.common.utils.SharedPreferenceUtil;

/**
 * The app's string settings. It reads and writes the same store as SharedPreferenceUtil, so a
 * value saved through either is read back through the other; a missing key reads as "".
 */
public class WXSharedPreferenceUtil {
    private static WXSharedPreferenceUtil sInstance;

    private WXSharedPreferenceUtil() {
    }

    public static WXSharedPreferenceUtil getInstance() {
        if (sInstance == null) {
            synchronized (WXSharedPreferenceUtil.class) {
                if (sInstance == null) {
                    sInstance = new WXSharedPreferenceUtil();
                }
            }
        }
        return sInstance;
    }

    public String getString(String key) {
        return SharedPreferenceUtil.getInstance().getString(key);
    }

    public void putString(String key, String value) {
        SharedPreferenceUtil.getInstance().putString(key, value);
    }
}
