/*
 * Receives the result of the coarse location request made when the Wi-Fi list is asked for. On a
 * full grant it returns the list to JS as Gson JSON. On refusal it shows a toast naming the
 * refused permissions. When the refusal is permanent, it also shows a dialog leading to the app's
 * settings page. A null callback is allowed and then receives nothing.
 */
package com.cyvilor.weex.extend.module

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.cyvilor.weex.utils.WXUtils
import com.cyvilor.weex.weight.WXCustomToast
import com.google.gson.Gson
import com.hjq.permissions.OnPermission
import com.taobao.weex.bridge.JSCallback

class WifiListPermissionListener(private val jsCallback: JSCallback?, private val topActivity: Activity) :
    OnPermission {
    override fun hasPermission(permissions: MutableList<String>, all: Boolean) {
        // Nothing is sent when only part is granted, so the JS side then gets no answer from this
        // path.
        if (all)
            jsCallback?.invoke(Gson().toJson(WXUtils.getWifiList()))
    }

    override fun noPermission(permissions: MutableList<String>, never: Boolean) {
        val message = StringBuilder()
        permissions.forEach {
            message.append(it).append("、")
        }
        WXCustomToast.show(message.append(",权限被拒绝").toString())
        if (never) {
            AlertDialog.Builder(topActivity)
                .setMessage("应用需要获取定位权限，请前往设置页面，开启改权限")
                .setPositiveButton(
                    "去设置",
                    DialogInterface.OnClickListener { dialog, which ->
                        var intent = Intent()
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data =
                                Uri.fromParts("package", topActivity.packageName, null)
                            topActivity.startActivity(intent)
                        } catch (e: Exception) {
                            // Used when the app details settings page cannot be started, opening
                            // the general settings screen instead.
                            intent = Intent(Settings.ACTION_SETTINGS)
                            topActivity.startActivity(intent)
                        }
                    }).show()
        }
    }

}
