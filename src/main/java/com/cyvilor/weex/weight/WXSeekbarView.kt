/*
 * Wraps one SeekBar that fills this FrameLayout and exposes listener forwarding, recoloring and
 * setting progress from a fraction.
 */
package com.cyvilor.weex.weight

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar

class WXSeekbarView : FrameLayout {

    private val seekBar: SeekBar

    constructor(context: Context) : super(context) {
        seekBar = SeekBar(context)
        addView(seekBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        seekBar = SeekBar(context)
        addView(seekBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(listener)
    }

    /**
     * Acts on the bar passed in, not the internal one; its progressDrawable must be a
     * LayerDrawable with at least three layers. SRC replaces layer colors fully, while SRC_ATOP
     * keeps the thumb's shape.
     */
    fun setSeekBarColor(seekBar: SeekBar, secondaryProgressColor: Int, progressColor: Int) {
        val ld = seekBar.progressDrawable as LayerDrawable
        ld.getDrawable(0).setColorFilter(secondaryProgressColor, PorterDuff.Mode.SRC)
        ld.getDrawable(2).setColorFilter(progressColor, PorterDuff.Mode.SRC)
        seekBar.thumb.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP)

        seekBar.invalidate()
    }

    /**
     * Truncates toward zero: 0.456 gives 45, and with the default max of 100, 1.0 fills the bar.
     */
    fun value(d: Double) {
        seekBar.progress = (d * 100).toInt()
    }

}
