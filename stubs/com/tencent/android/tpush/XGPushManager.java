// Stand-in for Tencent XG push's XGPushManager (not served; a push service that can't be had here):
// a plain stand-in. No push server exists here, so registration reports failure through onFail on
// the main thread.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFail("", -1, "no push server"));
    }
}
