// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// the image loader the app hands the engine through InitConfig.Builder.setImgAdapter.
package com.taobao.weex.adapter;

import android.widget.ImageView;

import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public interface IWXImgLoaderAdapter {

    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}
