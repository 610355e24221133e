// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// hands out the storage adapter (a real store) and the image adapter from the engine's config.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.appfram.storage.DefaultWXStorage;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;

public class WXSDKManager {

    private static final WXSDKManager sInstance = new WXSDKManager();
    private IWXStorageAdapter mStorageAdapter;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    /** Needs WXSDKEngine.initialize first: the store lives in that application's preferences. */
    public synchronized IWXStorageAdapter getIWXStorageAdapter() {
        if (mStorageAdapter == null) {
            mStorageAdapter = new DefaultWXStorage(WXEnvironment.sApplication);
        }
        return mStorageAdapter;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        InitConfig config = WXSDKEngine.getInitConfig();
        return config == null ? null : config.getImgAdapter();
    }
}
