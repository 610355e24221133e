/*
 * Stacks a full-frame ViewPager under a row of dots pinned to the bottom center, 8dp up. setPages
 * stores the data and holder creator, rebuilds one 6dp dot for each item, installs a new
 * BannerPagerAdapter and marks dot 0 as current. The pager's page-change listener repaints the
 * dots on each later selection. The inner adapter reads mDatas and mHolderCreator from this view,
 * so pages are built from whatever setPages last stored.
 */
package com.cyvilor.weex.weight

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cyvilor.weex.utils.WXUtils
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

/**
 * A banner: pages swiped in a ViewPager, each made by the holder the creator gives, with a row of
 * dots marking the current page.
 */
class WxMZBannerView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val mViewPager = ViewPager(context)
    private val mIndicatorContainer = LinearLayout(context)
    /**
     * Empty until setPages runs; the adapter's page count follows this list.
     */
    private var mDatas: List<T> = emptyList()
    /**
     * The creator is star-projected, so instantiateItem casts each holder to MZViewHolder<T>. The
     * creator must therefore make holders for the same T as the data.
     */
    private var mHolderCreator: MZHolderCreator<*>? = null
    private var mBannerPageClickListener: BannerPageClickListener? = null

    init {
        addView(mViewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mIndicatorContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = dpToPx(8) })
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateIndicator(position)
            }
        })
    }

    fun setPages(datas: List<T>, mzHolderCreator: MZHolderCreator<*>) {
        mDatas = datas
        mHolderCreator = mzHolderCreator
        // The old dots are removed first, so calling setPages again doesn't add a second row of
        // dots.
        mIndicatorContainer.removeAllViews()
        datas.forEach { _ ->
            mIndicatorContainer.addView(View(context), LinearLayout.LayoutParams(dpToPx(6), dpToPx(6)).apply {
                leftMargin = dpToPx(3)
                rightMargin = dpToPx(3)
            })
        }
        // A new adapter makes the ViewPager drop its old pages and return to page 0, which matches
        // the updateIndicator(0) call below.
        mViewPager.adapter = BannerPagerAdapter()
        // Installing an adapter doesn't fire onPageSelected for the first page, so the dots are
        // painted here.
        updateIndicator(0)
    }

    fun setIndicatorVisible(visible: Boolean) {
        mIndicatorContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBannerPageClickListener(bannerPageClickListener: BannerPageClickListener) {
        mBannerPageClickListener = bannerPageClickListener
    }

    /**
     * Each dot gets a new oval: white for the given position and half-transparent white otherwise.
     * A position outside the dot range leaves every dot dim.
     */
    private fun updateIndicator(position: Int) {
        for (i in 0 until mIndicatorContainer.childCount) {
            mIndicatorContainer.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) Color.WHITE else Color.parseColor("#80FFFFFF"))
            }
        }
    }

    private inner class BannerPagerAdapter : PagerAdapter() {
        override fun getCount(): Int = mDatas.size

        /**
         * Each page is identified by its own View, the object that instantiateItem returns.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            @Suppress("UNCHECKED_CAST")
            val holder = mHolderCreator!!.createViewHolder() as MZViewHolder<T>
            val view = holder.createView(container.context)
            holder.onBind(container.context, position, mDatas[position])
            // position is captured for each page, so the listener gets the data index, for example
            // 2 for the third item.
            view.setOnClickListener { mBannerPageClickListener?.onPageClick(it, position) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the View that instantiateItem added for this page.
            container.removeView(obj as View)
        }
    }

    fun interface BannerPageClickListener {
        fun onPageClick(view: View, position: Int)
    }

    companion object {
        @JvmStatic
        fun dpToPx(dp: Int): Int {
            return WXUtils.dip2px(dp.toFloat())
        }
    }
}
