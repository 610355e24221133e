// Stand-in for Aliyun's Tools (com.aliyun.svideo.common.utils, not served): a small working
// replacement that keeps the application context SharedPreferenceUtil stores through.
package com.aliyun.svideo.common.utils;

import android.content.Context;

public class Tools {

    private static final Tools sInstance = new Tools();

    private volatile Context mContext;

    public static Tools getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    Context getContext() {
        return mContext;
    }
}
