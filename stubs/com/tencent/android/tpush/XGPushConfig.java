// Stand-in for Tencent XG push's XGPushConfig (com.tencent.android.tpush, not served; a push
// service that can't be had here): a plain stand-in. No push server exists here, so there is never
// a token.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }

    /** No token: registration never succeeds here. */
    public static String getToken(Context context) {
        return "";
    }

    public static void setMiPushAppId(Context context, String appId) {
    }

    public static void setMiPushAppKey(Context context, String appKey) {
    }
}
