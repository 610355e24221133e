/*
 * Turns the XXPermissions granted and denied callbacks into one Boolean for the caller. On a
 * denial it also shows a toast naming the permissions, and on a permanent denial it offers a
 * dialog that opens the app's permission settings.
 */
package com.cyvilor.weex.extend.module

import android.app.Activity
import android.app.AlertDialog

import com.cyvilor.weex.weight.WXCustomToast
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions

class PermissionRequestListener(private val callBack: (Boolean) -> Unit, private val activity: Activity) :
    OnPermission {
    override fun hasPermission(permissions: MutableList<String>, all: Boolean) {
        // The callback receives all, so a partial grant reports false.
        callBack(all)
    }

    override fun noPermission(permissions: MutableList<String>, never: Boolean) {
        callBack(false)
        val message = StringBuilder()
        permissions.forEach {
            // Each name is followed by 、, so two names give "a、b、,权限被拒绝".
            message.append(it).append("、")
        }
        WXCustomToast.show(message.append(",权限被拒绝").toString())
        // never means the user chose not to be asked again, so only the settings page can grant
        // the permission.
        if (never) {
            AlertDialog.Builder(activity)
                .setMessage("应用需要获取拍照和存储权限，请前往设置页面，开启改权限")
                .setPositiveButton("去设置") { _, _ -> XXPermissions.gotoPermissionSettings(activity) }
                .show()
        }
    }

}
