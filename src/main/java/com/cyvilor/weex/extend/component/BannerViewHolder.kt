/*
 * Builds one full-size, centre-cropped ImageView for each carousel page and loads that page's url
 * string into it with Glide on bind. createView must run before onBind, because onBind uses the
 * lateinit image view that createView sets; calling onBind first throws.
 */
package com.cyvilor.weex.extend.component

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zhouwei.mzbanner.holder.MZViewHolder

/**
 * One carouse page: the image at the page's url.
 */
class BannerViewHolder : MZViewHolder<String> {
    private lateinit var mImageView: ImageView

    override fun createView(context: Context): View {
        mImageView = ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return mImageView
    }

    override fun onBind(context: Context, position: Int, data: String) {
        Glide.with(context).load(data).into(mImageView)
    }
}
