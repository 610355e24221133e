// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// the key/value storage pages share with the app (WXSDKManager.getIWXStorageAdapter()).
package com.taobao.weex.appfram.storage;

import java.util.Map;

public interface IWXStorageAdapter {

    void setItem(String key, String value, OnResultReceivedListener listener);

    void getItem(String key, OnResultReceivedListener listener);

    void removeItem(String key, OnResultReceivedListener listener);

    /** Gets {"result": "success"|"failed", "data": the value, or "undefined"}. */
    interface OnResultReceivedListener {
        void onReceived(Map<String, Object> data);
    }
}
