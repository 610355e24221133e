/*
 * Hosts a barcode scanner page inside a Weex layout and reports a decoded code to script as a
 * "scanResult" event, then closes the activity. When the host view is created, the component
 * checks camera and storage permissions. Once they are granted, it switches to full screen and,
 * after a 500 ms delay, builds a WxCaptureManager on the scanner view and starts it. Activity
 * pause, resume and destroy are passed on to that manager. The scanResult flag follows whether a
 * script listener is registered and decides if a result is sent, but the activity finishes either
 * way.
 */
package com.cyvilor.weex.extend.component

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import com.cyvilor.weex.R
import com.cyvilor.weex.utils.WxCaptureManager
import com.cyvilor.weex.view.WeexPageActivity
import com.cyvilor.weex.weight.WXCustomToast
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXComponentProp
import com.taobao.weex.ui.component.WXVContainer

class WXZXingComponent(instance: WXSDKInstance, parent: WXVContainer<*>, basicComponentData: BasicComponentData<*>) : WXComponent<View>(instance, parent, basicComponentData) {

    /**
     * True only while a "scanResult" listener is registered; the result callback reads it to
     * decide whether to fire the event.
     */
    private var scanResult: Boolean = false
    private lateinit var decoratedBarcodeView: DecoratedBarcodeView
    /**
     * The null check in initBarcodeView uses this field, so only one manager is built even if
     * setup is scheduled more than once.
     */
    private var capture: WxCaptureManager? = null
    private lateinit var activity: Activity

    override fun initComponentHostView(context: Context): View {

        val view: View = View.inflate(context, R.layout.wx_activity_capture, null)
        // The host context must be an Activity, or this cast throws a ClassCastException.
        activity = context as Activity

        view.findViewById<View>(R.id.iv_light).visibility = View.GONE
        view.findViewById<View>(R.id.iv_back).visibility = View.GONE

        // If all three permissions are already held, setup runs at once; otherwise the request
        // callback runs it, and only when every permission is granted, so a partial grant leaves
        // the scanner unbuilt.
        if (XXPermissions.isHasPermission(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initBarcodeView(view, context)
            initAttr()
        } else {
            XXPermissions.with(activity)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                            if (isAll) {
                                initBarcodeView(view, context)
                                initAttr()
                            }
                        }

                        override fun noPermission(denied: List<String>, quick: Boolean) {
                            startSettings(denied, quick, context)
                        }

                    })
        }
        return view
    }

    private fun initAttr() {
        isFullScreen(true)
    }

    private fun startSettings(denied: List<String>, quick: Boolean, context: Activity) {
        // Each denied permission name is followed by a separator, then a fixed suffix is added;
        // for example, two denied permissions A and B give "A、B、" plus the suffix.
        val message = StringBuilder()
        denied.forEach {
            message.append(it)
            message.append("、")
        }
        message.append(",权限被拒绝")
        WXCustomToast.show(message.toString())
        // When quick is true, a dialog is also shown whose button opens the app's permission
        // settings page.
        if (quick) {
            AlertDialog.Builder(context)
                    .setMessage("应用需要获取拍照权限，请前往设置页面，开启改权限")
                    .setPositiveButton("去设置") { _, _ -> XXPermissions.gotoPermissionSettings(context) }
                    .show()
        }
    }

    private fun initBarcodeView(view: View, context: Activity) {
        // The scanner view is looked up and the manager is built only when this runnable runs, 500
        // ms after posting.
        view.postDelayed(object : Runnable {
            override fun run() {
                if (null == capture) {
                    decoratedBarcodeView = view.findViewById(R.id.zxing_barcode_scanner)
                    capture = WxCaptureManager(context, decoratedBarcodeView)
                    capture!!.setResultCallBack(object : WxCaptureManager.ResultCallBack {
                        override fun onResult(intent: Intent?) {
                            if (scanResult) {
                                // The intent is always parsed as RESULT_OK; its contents become
                                // the "code_url" value of the event.
                                val result: IntentResult = IntentIntegrator.parseActivityResult(Activity.RESULT_OK, intent)
                                fireEvent("scanResult", mutableMapOf(
                                        "code" to WeexPageActivity.CODE_SUCCESS.toString(),
                                        "code_url" to result.contents
                                ))
                            }
                            // The activity is finished after every result, whether or not an event
                            // was fired.
                            context.finish()
                        }
                    })
                    // The scan intent uses request code CODE_SCAN, all code types, an empty
                    // prompt, camera 0, no beep and no saved barcode image; null is passed as the
                    // saved state.
                    capture!!.initializeFromIntent(
                            IntentIntegrator(context).apply { setRequestCode(WeexPageActivity.CODE_SCAN) }
                                    .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES).setPrompt("")
                                    .setCameraId(0).setBeepEnabled(false).setBarcodeImageEnabled(false)
                                    .createScanIntent(), null
                    )
                    capture!!.decode()
                    // Resumed here because an onActivityResume that came before setup found
                    // capture null and did nothing.
                    capture!!.onResume()
                }
            }
        }, 500)
    }

    override fun onActivityPause() {
        super.onActivityPause()
        // capture stays null until the delayed setup runs and permissions are granted, so pause,
        // resume and destroy do nothing before then.
        capture?.onPause()
    }

    override fun onActivityResume() {
        super.onActivityResume()
        capture?.onResume()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        capture?.onDestroy()
    }

    @WXComponentProp(name = "isFullScreen")
    fun isFullScreen(isFullScreen: Boolean) {
        // Passing false does nothing, so it does not undo an earlier full-screen setting.
        if (isFullScreen) {
            val context: Activity = context as Activity
            val immersionBar = ImmersionBar.with(context)
            immersionBar.reset()
            immersionBar.fullScreen(true)
            immersionBar.fitsSystemWindows(false)
            immersionBar.hideBar(BarHide.FLAG_HIDE_BAR)
            immersionBar.init()
        }
    }

    @WXComponentProp(name = "icon")
    fun icon(icon: String) {
        val resources: Resources = context.resources
        // getIdentifier returns 0 when no drawable has this name, so an unknown name leaves the
        // image unchanged.
        val resId: Int = resources.getIdentifier(icon, "drawable", context.packageName)
        if (resId > 0) {
            hostView.findViewById<ImageView>(R.id.iv_bg).setImageResource(resId)
        }
    }

    override fun addEvent(type: String?) {
        super.addEvent(type)
        // Only the "scanResult" type changes the flag; any other type is just passed to the
        // superclass.
        when(type) {
            "scanResult" -> {
                scanResult = true
            }
        }
    }

    override fun removeEvent(type: String?) {
        super.removeEvent(type)
        when(type) {
            "scanResult" -> {
                scanResult = false
            }
        }
    }

}
