// Stand-in for Tencent XG push's XGIOperateCallback (not served): the result of the stand-in
// XGPushManager.registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
