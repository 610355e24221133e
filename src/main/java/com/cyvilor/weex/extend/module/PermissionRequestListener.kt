package com.cyvilor.weex.extend.module

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import com.cyvilor.weex.weight.WXCustomToast
import com.hjq.permissions.OnPermission

class PermissionRequestListener(private val callBack: (Boolean) -> Unit, private val activity: Activity) :
    OnPermission {
    override fun hasPermission(permissions: MutableList<String>, all: Boolean) {
        callBack(all)
    }

    override fun noPermission(permissions: MutableList<String>, never: Boolean) {
        callBack(false)
        val toString = StringBuilder()
        permissions.forEach {
            toString.append(it).append("、")
        }
        WXCustomToast.show(toString.append(",权限被拒绝").toString())
        if (never) {
            AlertDialog.Builder(activity)
                .setMessage("应用需要获取拍照和存储权限，请前往设置页面，开启改权限")
                .setPositiveButton("去设置",
                    DialogInterface.OnClickListener { dialog, which ->
                        var intent = Intent()
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                            intent.data =
                                Uri.fromParts("package", activity.packageName, null)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            intent = Intent("android.settings.SETTINGS")
                            activity.startActivity(intent)
                        }
                    }).show()
        }
    }

}
