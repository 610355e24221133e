/*
 * Handles the result of the permission request made before scanning a code. When every requested
 * permission is granted, it opens the capture screen through the ZXing integrator, using the
 * prompt text given at construction. When any is refused, it lists the refused permissions in a
 * toast. If the refusal is permanent, it also offers a dialog that opens the app's settings page.
 * The scan result returns to the activity under WeexPageActivity.CODE_SCAN.
 */
package com.cyvilor.weex.extend.module

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.cyvilor.weex.view.WXCaptureActivity
import com.cyvilor.weex.view.WeexPageActivity
import com.cyvilor.weex.weight.WXCustomToast
import com.google.zxing.integration.android.IntentIntegrator
import com.hjq.permissions.OnPermission

class ScanTitlePermissionListener(
    private val activity: Activity,
    private val description: String
) :
    OnPermission {
    override fun hasPermission(permissions: MutableList<String>, all: Boolean) {
        // A partial grant (all false) does nothing, so no scan starts until every permission is
        // held.
        if (all) {
            val scanIntegrator = IntentIntegrator(activity).apply {
                setRequestCode(WeexPageActivity.CODE_SCAN)
                setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                setCaptureActivity(WXCaptureActivity::class.java)
                setPrompt(description)
                setCameraId(0)
                setBeepEnabled(false)
                setBarcodeImageEnabled(false)
            }
            scanIntegrator.initiateScan()
        }
    }

    override fun noPermission(permissions: MutableList<String>, never: Boolean) {
        val message = StringBuilder()
        permissions.forEach {
            // Each name is followed by the separator, so the text ends with one just before the
            // refusal suffix.
            message.append(it).append("、")
        }
        WXCustomToast.show(message.append(",权限被拒绝").toString())
        if (never) {
            AlertDialog.Builder(activity)
                .setMessage("应用需要获取拍照权限，请前往设置页面，开启改权限")
                .setPositiveButton("去设置",
                    DialogInterface.OnClickListener { dialog, which ->
                        var intent = Intent()
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data =
                                Uri.fromParts("package", activity.packageName, null)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            // Used when the app details settings page cannot be started; it opens
                            // the general settings screen instead.
                            intent = Intent(Settings.ACTION_SETTINGS)
                            activity.startActivity(intent)
                        }
                    }).show()
        }
    }


}
