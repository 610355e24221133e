/*
 * A Weex component that shows a banner carousel inflated from a layout, with its page indicator
 * hidden. The urlArray prop supplies the page strings, and BannerViewHolder builds each page. A
 * page tap reaches JS as a didSelectIndex event carrying the page position, but only while JS has
 * registered that event, which addEvent and removeEvent track. Weex must call
 * initComponentHostView before any prop setter.
 */
package com.cyvilor.weex.extend.component

import android.content.Context
import android.util.Log
import android.view.View

import com.cyvilor.weex.R
import com.cyvilor.weex.weight.WxMZBannerView
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXComponentProp
import com.taobao.weex.ui.component.WXVContainer
import com.zhouwei.mzbanner.holder.MZHolderCreator

class WXCarouseComponent : WXComponent<View> {

    constructor(instance: WXSDKInstance, parent: WXVContainer<*>,
                basicComponentData: BasicComponentData<*>) : super(instance, parent, basicComponentData)

    constructor(instance: WXSDKInstance, parent: WXVContainer<*>, type: Int,
                basicComponentData: BasicComponentData<*>) : super(instance, parent, type, basicComponentData)

    /**
     * Assigned only in initComponentHostView, so a setData call before the host view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMZBanner: WxMZBannerView<String>

    private var array: Array<String> = arrayOf()

    override fun initComponentHostView(context: Context): View {
        Log.e("Carouse", "初始化")
        // The root of wx_layout_carouse must be a WxMZBannerView, or this cast throws
        // ClassCastException.
        return (View.inflate(context, R.layout.wx_layout_carouse, null) as WxMZBannerView<*>).apply {
            mMZBanner = this as WxMZBannerView<String>
            mMZBanner.setIndicatorVisible(false)

            mMZBanner.setBannerPageClickListener{
                // The tap is dropped unless JS listens, and the payload is {"index": pos}.
                v,pos -> if (didSelectIndex){
                    fireEvent("didSelectIndex",mutableMapOf("index" to pos))
                }
            }
        }
    }
    private var didSelectIndex = false


    @WXComponentProp(name = "urlArray")
    fun setData(urlArray: Array<String>?){
        // A null or empty array is ignored, so the pages set earlier stay on screen.
        if (urlArray != null && urlArray.isNotEmpty()){
            array = urlArray
            mMZBanner.setPages(array.asList(), object : MZHolderCreator<BannerViewHolder> {
                override fun createViewHolder(): BannerViewHolder {
                    return BannerViewHolder()
                }
            })
        }
    }

    override fun addEvent(type: String?) {
        super.addEvent(type)
        // Only didSelectIndex is tracked here, and every other type goes only to super.
        when(type){
            "didSelectIndex" -> didSelectIndex = true
        }
    }

    override fun removeEvent(type: String?) {
        super.removeEvent(type)
        when(type){
            "didSelectIndex" -> didSelectIndex = false
        }
    }

}
