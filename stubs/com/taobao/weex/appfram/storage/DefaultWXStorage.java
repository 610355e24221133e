// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// the storage adapter, kept in the application's SharedPreferences "weex_storage" so it
// outlives the process run; answers synchronously on the calling thread.
package com.taobao.weex.appfram.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class DefaultWXStorage implements IWXStorageAdapter {

    private final SharedPreferences mPreferences;

    public DefaultWXStorage(Context context) {
        mPreferences = context.getSharedPreferences("weex_storage", Context.MODE_PRIVATE);
    }

    @Override
    public void setItem(String key, String value, OnResultReceivedListener listener) {
        boolean ok = mPreferences.edit().putString(key, value).commit();
        answer(listener, ok, "undefined");
    }

    @Override
    public void getItem(String key, OnResultReceivedListener listener) {
        String value = mPreferences.getString(key, null);
        answer(listener, value != null, value != null ? value : "undefined");
    }

    @Override
    public void removeItem(String key, OnResultReceivedListener listener) {
        boolean ok = mPreferences.edit().remove(key).commit();
        answer(listener, ok, "undefined");
    }

    private static void answer(OnResultReceivedListener listener, boolean ok, String data) {
        if (listener == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("result", ok ? "success" : "failed");
        result.put("data", data);
        listener.onReceived(result);
    }
}
