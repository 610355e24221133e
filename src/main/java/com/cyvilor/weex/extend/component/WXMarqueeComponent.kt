/*
 * A Weex text component whose TextView scrolls its single line of text as a marquee.
 */
package com.cyvilor.weex.extend.component

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXVContainer

/**
 * 跑马灯
 */
class WXMarqueeComponent(instance: WXSDKInstance, parent: WXVContainer<*>, basicComponentData: BasicComponentData<*>) :
    WXComponent<TextView>(instance, parent, basicComponentData) {

    override fun initComponentHostView(context: Context): TextView {
        return TextView(context).apply {
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.MARQUEE
            // A marquee scrolls only while the view is selected or focused, so it is selected up
            // front; it also needs the single-line setting made above.
            isSelected = true
        }
    }
}
