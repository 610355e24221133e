/*
 * Base activity that Weex screens extend. On create it registers itself with ActivityManager, adds
 * a soft-keyboard listener and colours the status and navigation bars. On destroy it dismisses its
 * loading dialog and unregisters. The keyboard listener runs on each layout pass of the decor view
 * and decides whether the keyboard is shown from how much of the window is visible. It reports the
 * height and visibility to callback, which callers assign after creation. One loading dialog is
 * created lazily and dropped when it is dismissed.
 */
package com.cyvilor.weex.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.cyvilor.weex.R
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.utils.ActivityManager
import com.cyvilor.weex.weight.WXLoadingDialog
import com.gyf.immersionbar.ImmersionBar
import com.taobao.weex.bridge.JSCallback

import org.json.JSONObject

@SuppressLint("Registered")
open class WXBaseActivity : AppCompatActivity() {
    /**
     * Created on the first show and set to null on dismiss, so the next show builds a new dialog.
     */
    private var mLoadingDialog: WXLoadingDialog? = null
    /**
     * Last measured keyboard height in pixels; it keeps its value after the keyboard hides and is
     * sent alongside isShow.
     */
    var keyboardHeight: Int = 0
    /**
     * Visibility from the previous layout pass, so the height is measured only on the
     * hidden-to-shown edge.
     */
    internal var isVisiableForLast: Boolean = false
    internal var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Kept alive and invoked on each layout pass; while it is null nothing is reported.
     */
    var callback: JSCallback? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        ActivityManager.get()?.push(this)
        addOnSoftKeyBoardVisibleListener(this)

        ImmersionBar.with(this).apply {
            statusBarColor(R.color.wx_colorPrimary)
            fitsSystemWindows(true)
            autoStatusBarDarkModeEnable(true, 0.2f)
            autoNavigationBarDarkModeEnable(true, 0.2f)
            navigationBarColor(R.color.wx_colorPrimary)
            init()
        }
    }

    override fun onDestroy() {
        // A dialog still showing would leak the window of this finished activity.
        dismissLoadingDialog()
        super.onDestroy()
        ActivityManager.get()?.pop(this)
    }

    fun showLoadingDialog(msg: String) {
        if(mLoadingDialog == null) {
            mLoadingDialog = WXLoadingDialog(this)
        }
        mLoadingDialog?.let {
            // An empty message leaves whatever text the dialog already shows.
            if(!TextUtils.isEmpty(msg)) {
                it.setMessage(msg)
            }
            it.show()
        }
    }
    fun dismissLoadingDialog() {
        mLoadingDialog?.let {
            it.dismiss()
            mLoadingDialog = null
        }
    }
    /**
     *
     * Show the soft keyboard
     *
     * @param view requires obtaining focus field
     */
    protected fun showKeyboard(view: View?) {
        if (view == null) {
            return
        }
        val imm = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm?.let {
            view.requestFocus() //获得焦点
            it.showSoftInput(view, 0)
        }
    }

    /**
     * Hide the soft keyboard
     *
     * @param view the field whose window token is used
     */
    protected fun hideKeyboard(view: View?) {
        if (view == null) {
            return
        }
        val imm = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)//隐藏键盘

    }
    fun addOnSoftKeyBoardVisibleListener(activity: Activity) {
        // In onCreate keyboardHeight is still 0, so the listener is always added there; a later
        // call returns once a height is known.
        if (keyboardHeight > 0) {
            return
        }
        val decorView = activity.window.decorView
        onGlobalLayoutListener = object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                decorView.getWindowVisibleDisplayFrame(rect)
                val displayHeight = rect.bottom - rect.top
                val height = decorView.height

                // The keyboard counts as shown when less than 80% of the decor height is visible,
                // e.g. 1200 / 1920 = 0.625 gives true.
                val visible = displayHeight / height.toDouble() < 0.8
                var statusBarHeight = 0
                // Reads the platform status_bar_height dimension by reflection; on any failure
                // statusBarHeight stays 0, and the stored height then includes the status bar.
                try {
                    //获取status_bar_height资源的ID
                    val c = Class.forName("com.android.internal.R\$dimen")
                    val o = c.newInstance()
                    val field = c.getField("status_bar_height")
                    val x = field.get(o).toString().toInt()
                    statusBarHeight =
                        WXApplication.getInstance().resources.getDimensionPixelSize(x)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (visible && visible != isVisiableForLast) {
                    // E.g. decor 1920, visible 1200, status bar 72 gives 1920 - 1200 - 72 = 648.
                    keyboardHeight = height - displayHeight - statusBarHeight
                    Log.e("addOnSoftKey",keyboardHeight.toString())
                }
                isVisiableForLast = visible
                val jsonObject = JSONObject()
                jsonObject.put("height", keyboardHeight)
                jsonObject.put("isShow", isVisiableForLast)
                // Sent on every layout pass, not only when something changes, so JS can receive
                // the same values repeatedly.
                callback?.invokeAndKeepAlive(jsonObject.toString())
            }
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }
}
