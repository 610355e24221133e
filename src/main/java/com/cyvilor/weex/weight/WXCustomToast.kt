package com.cyvilor.weex.weight

import android.widget.Toast
import com.cyvilor.weex.WXApplication

/**
 * A short toast shown on the application context, so it needs no activity.
 */
object WXCustomToast {
    fun show(text: String) {
        Toast.makeText(WXApplication.getInstance(), text, Toast.LENGTH_SHORT).show()
    }
}
