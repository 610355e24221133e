/*
 * A Weex component whose host view is an AMap 2D MapView built from the component's context. It
 * defines no props or JS methods, so the map shows with its default settings.
 */
package com.cyvilor.weex.extend

import android.content.Context

import com.amap.api.maps2d.MapView
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXVContainer

/**
 * 高德地图
 */
class WXMapComponent(instance: WXSDKInstance, parent: WXVContainer<*>, basicComponentData: BasicComponentData<*>) :
    WXComponent<MapView>(instance, parent, basicComponentData) {

    override fun initComponentHostView(context: Context): MapView {
        return MapView(context)
    }
}
