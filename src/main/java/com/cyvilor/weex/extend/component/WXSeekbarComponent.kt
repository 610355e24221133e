/*
 * Wraps a WXSeekbarView as a Weex slider. The value prop moves the slider, and every progress
 * change fires a change event to JS. Two colour props recolour the track, and each one reapplies
 * both colours. Progress runs from 0 to 100 and is sent to JS as a fraction.
 */
package com.cyvilor.weex.extend.component

import android.content.Context
import android.graphics.Color
import android.widget.SeekBar

import com.cyvilor.weex.weight.WXSeekbarView
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXComponentProp
import com.taobao.weex.ui.component.WXVContainer

/**
 * 滑块：value 为 0~1 的小数，拖动时发 change 事件 {"value": 0.25}
 */
class WXSeekbarComponent(instance: WXSDKInstance, parent: WXVContainer<*>, basicComponentData: BasicComponentData<*>) :
    WXComponent<WXSeekbarView>(instance, parent, basicComponentData) {

    /**
     * These defaults apply until a colour prop arrives; each prop replaces one of them.
     */
    private var minimumTrackTintColor = Color.parseColor("#009EE6")
    private var maximumTrackTintColor = Color.parseColor("#A8A8A8")

    override fun initComponentHostView(context: Context): WXSeekbarView {
        return WXSeekbarView(context).apply {
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // fromUser is not checked, so changes made through the value prop also fire
                    // the event. For example, progress 25 is sent as 0.25.
                    fireEvent("change", mutableMapOf<String, Any>("value" to progress / 100.0))
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
        }
    }

    @WXComponentProp(name = "value")
    fun value(value: String) {
        hostView.value(value.toDouble())
    }

    /**
     * 已滑过部分和滑块的颜色，如 "#009EE6"
     */
    @WXComponentProp(name = "minimumTrackTintColor")
    fun minimumTrackTintColor(color: String) {
        // Color.parseColor throws IllegalArgumentException for colour text it cannot read.
        minimumTrackTintColor = Color.parseColor(color)
        setSeekBarColor()
    }

    /**
     * 未滑过部分的颜色
     */
    @WXComponentProp(name = "maximumTrackTintColor")
    fun maximumTrackTintColor(color: String) {
        maximumTrackTintColor = Color.parseColor(color)
        setSeekBarColor()
    }

    private fun setSeekBarColor() {
        // WXSeekbarView 的 SeekBar 是它唯一的子 View
        hostView.setSeekBarColor(hostView.getChildAt(0) as SeekBar, maximumTrackTintColor, minimumTrackTintColor)
    }
}
