package com.cyvilor.weex.extend;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

/**
 * The Weex image adapter: loads an <image>'s url into its view with Glide, on the main thread.
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    view.setImageBitmap(null);
                    return;
                }
                // Weex pages may give protocol-relative urls ("//host/a.png").
                String loadUrl = url.startsWith("//") ? "http:" + url : url;
                Glide.with(view.getContext()).load(loadUrl).into(view);
            }
        });
    }
}
