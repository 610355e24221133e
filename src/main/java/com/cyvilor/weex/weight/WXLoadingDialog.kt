/*
 * Builds its whole view in code at construction: a vertical, centered LinearLayout on a rounded,
 * translucent black background, holding a ProgressBar above a message TextView. The window's own
 * background is made transparent so that only the rounded box shows. setMessage replaces the
 * default text.
 */
package com.cyvilor.weex.weight

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cyvilor.weex.utils.WXUtils

/**
 * The loading dialog WXBaseActivity shows: a spinner over a message, not cancelable by touching
 * outside it.
 */
class WXLoadingDialog(context: Context) : Dialog(context) {

    private val tvMessage: TextView

    init {
        // Window features must be requested before content is set; calling this after
        // setContentView throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 20dp converted to pixels. The message takes half of it, 10dp, as its top gap below the
        // spinner.
        val padding = WXUtils.dip2px(20f)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                // #CC000000 is black at alpha 0xCC, about 80% opaque.
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = WXUtils.dip2px(8f).toFloat()
            }
        }
        layout.addView(ProgressBar(context))
        tvMessage = TextView(context).apply {
            setTextColor(Color.WHITE)
            text = "加载中..."
            setPadding(0, padding / 2, 0, 0)
        }
        layout.addView(tvMessage)
        setContentView(layout)
        setCanceledOnTouchOutside(false)
        // Without this, the dialog's default window background would show around the rounded box.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setMessage(msg: String) {
        tvMessage.text = msg
    }
}
