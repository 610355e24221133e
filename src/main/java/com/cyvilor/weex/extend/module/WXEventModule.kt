/*
 * Exposes native services to Weex pages as JS-callable methods. These cover opening pages and
 * other apps, location, picking and taking photos, code scanning, saving images to the gallery,
 * stored key-value data, the clipboard, status bar styling and device info. Some methods answer at
 * once through their JSCallback. Others park the callback in a shared static or application field
 * for the location, image chooser, scan, activity and keyboard flows, and each call overwrites the
 * stored one. Camera, storage and location work is gated by permission checks through
 * XXPermissions or ActivityCompat.
 */
package com.cyvilor.weex.extend.module

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.ViewGroup

import androidx.core.app.ActivityCompat

import com.alibaba.fastjson.JSONObject
import com.baidu.tts.client.SpeechSynthesizer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.base.WXBaseActivity
import com.cyvilor.weex.bean.DataWithObjectBean
import com.cyvilor.weex.bean.MessageManageBean
import com.cyvilor.weex.bean.StatusBarColorBean
import com.cyvilor.weex.socket.WXWebSocketManager
import com.cyvilor.weex.utils.ActivityManager
import com.cyvilor.weex.utils.MobileInfoUtils
import com.cyvilor.weex.utils.PermissionUtil
import com.cyvilor.weex.utils.WXSharedPreferenceUtil
import com.cyvilor.weex.utils.WXUtils
import com.cyvilor.weex.utils.appName
import com.cyvilor.weex.utils.speak.MessageController
import com.cyvilor.weex.utils.speak.SpeakManager
import com.cyvilor.weex.view.WXCaptureActivity
import com.cyvilor.weex.view.WXChoseImageActivity
import com.cyvilor.weex.view.WeexActivity
import com.cyvilor.weex.view.WeexPageActivity
import com.cyvilor.weex.weight.WXCustomToast
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.zxing.integration.android.IntentIntegrator
import com.hjq.permissions.XXPermissions
import com.king.app.updater.AppUpdater
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

import java.io.File
import java.io.FileOutputStream


/**
 * @Description 事件通知
 */
class WXEventModule : WXModule() {
    /**
     * Web and file URLs open inside WeexActivity. Any other scheme, such as tel: or a custom one,
     * goes to the system as ACTION_VIEW. The scheme comparison is exact, so an upper-case "HTTP"
     * takes the system path.
     */
    @JSMethod
    fun openURL(url: String) {
        // An empty URL starts nothing.
        if (TextUtils.isEmpty(url)) {
            return
        }
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        if ("http" == scheme || "https" == scheme || "file" == scheme) {
            val intent =
                Intent(mWXSDKInstance.context, WeexActivity::class.java)
            // The intent data carries JSON text with the URL under the WeexBundle key, not the
            // page URL itself.
            intent.data = Uri.parse(JSONObject().fluentPut("WeexBundle", url).toJSONString())
            mWXSDKInstance.context.startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            mWXSDKInstance.context.startActivity(intent)
        }
    }

    /**
     * Stores the callback on the application before anything else, so it is in place for whichever
     * path answers. Without both location permissions, this call only requests them with request
     * code 5 and does not fetch a location itself.
     */
    @JSMethod
    fun getLocationWithType(coordinate: String, callback: JSCallback) {
        WXApplication.getInstance().locationCallback = callback
        val activity = mWXSDKInstance.context as Activity
        if (activity != null) {
            if (!PermissionUtil.checkPermissionAllGranted(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), mWXSDKInstance.context
                )
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    5
                )
            } else {
                WXApplication.getInstance().latitudeAndLongitude()
            }
        }
    }

    /**
     * Same flow as getLocationWithType: the callback is stored first, then either a permission
     * request or a direct location fetch follows.
     */
    @JSMethod
    fun getLocation(callback: JSCallback) {
        WXApplication.getInstance().locationCallback = callback
        val activity = mWXSDKInstance.context as Activity
        if (activity != null) {
            if (!PermissionUtil.checkPermissionAllGranted(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), mWXSDKInstance.context
                )
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    5
                )
            } else {
                WXApplication.getInstance().latitudeAndLongitude()
            }
        }
    }

    /**
     * Once camera and storage permissions are held, hands the callback to WXChoseImageActivity
     * through its static field. It then opens that activity with way 1 and the given num.
     */
    @JSMethod
    fun addphoto(num: String, callback: JSCallback) {
        requestPermission(mWXSDKInstance.context as Activity) {
            // A refusal leaves the JS callback uninvoked.
            if (it) {
                WXChoseImageActivity.callback = callback
                val intent = Intent(mWXSDKInstance.context, WXChoseImageActivity::class.java)
                intent.putExtra("way", 1)
                intent.putExtra("num", num)
                mWXSDKInstance.context.startActivity(intent)
            }
        }

    }

    /**
     * Runs callBack(true) at once when camera, read storage and write storage are all held.
     * Otherwise it asks for all three, and PermissionRequestListener decides what callBack
     * receives, so the lambda then runs after the system dialog rather than immediately.
     */
    private fun requestPermission(activity: Activity, callBack: (Boolean) -> Unit) {
        if (XXPermissions.isHasPermission(
                activity,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            callBack(true)
        } else {
            XXPermissions.with(activity).permission(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).request(PermissionRequestListener(callBack, activity))
        }
    }

    /**
     * Opens the chooser with way 2 and no num extra, sharing the callback through the same static
     * field as addphoto.
     */
    @JSMethod
    fun addImgs(callback: JSCallback) {
        requestPermission(mWXSDKInstance.context as Activity) {
            if (it) {
                WXChoseImageActivity.callback = callback
                val intent = Intent(mWXSDKInstance.context, WXChoseImageActivity::class.java)
                intent.putExtra("way", 2)
                mWXSDKInstance.context.startActivity(intent)
            }
        }

    }

    /**
     * Reads num, edit and movableCropBoxCustomRatio from the JSON argument, and an empty string
     * skips everything. A parse error, or a missing num (getInteger gives null, so toInt throws),
     * is caught and printed, and the callback is not invoked.
     */
    @JSMethod
    fun selectPhotoFromPhotoAlbum(json: String, callback: JSCallback) {
        requestPermission(mWXSDKInstance.context as Activity) {
            if (it && !TextUtils.isEmpty(json)) {
                try {
                    val jsonObject = JSONObject.parseObject(json)
                    WXChoseImageActivity.callback = callback
                    val intent = Intent(mWXSDKInstance.context, WXChoseImageActivity::class.java)
                    intent.putExtra("way", 1)
                    intent.putExtra("num", jsonObject.getInteger("num").toInt())
                    intent.putExtra("edit", jsonObject.getString("edit"))
                    intent.putExtra(
                        "movableCropBoxCustomRatio",
                        jsonObject.getString("movableCropBoxCustomRatio")
                    )
                    mWXSDKInstance.context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Camera variant: way 2 with num fixed to "1", plus the same edit and ratio options. Missing
     * keys become null extras rather than errors, because fastjson's getString returns null for
     * absent keys.
     */
    @JSMethod
    fun photographWithParameter(json: String, callback: JSCallback) {
        requestPermission(mWXSDKInstance.context as Activity) {
            if (it && !TextUtils.isEmpty(json)) {
                try {
                    val jsonObject = JSONObject.parseObject(json)
                    WXChoseImageActivity.callback = callback
                    val intent = Intent(mWXSDKInstance.context, WXChoseImageActivity::class.java)
                    intent.putExtra("way", 2)
                    intent.putExtra("num", "1")
                    intent.putExtra("edit", jsonObject.getString("edit"))
                    intent.putExtra(
                        "movableCropBoxCustomRatio",
                        jsonObject.getString("movableCropBoxCustomRatio")
                    )
                    mWXSDKInstance.context!!.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @JSMethod
    fun savePhotoToMediaLibraryWithImageBase64Data() {}

    /**
     * 跳转系统拨打电话
     *
     * @param telNumber
     */
    @JSMethod
    fun call(telNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in. No call is placed, so the
        // CALL_PHONE permission is not needed. The number is appended after tel: as given.
        val telIntent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:$telNumber")
        )
        // NEW_TASK lets the dial screen start even when the page's context is not an Activity.
        telIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mWXSDKInstance.context.startActivity(telIntent)
    }

    /**
     * 获取版本号
     *
     * @param callback
     */
    @JSMethod
    fun getVersion(callback: JSCallback) {
        callback.invoke(WXUtils.getVersionName(mWXSDKInstance.context))
    }

    /**
     * 下载升级
     *
     * @param download
     */
    @JSMethod
    fun updateApp(download: String) {
        // The updater is built on the application context rather than the page's, using the
        // download address passed from JS.
        AppUpdater(WXApplication.getInstance(), download).start()
    }

    @JSMethod
    fun popToAppointControllerForAcount(num: Int) {
        // The safe call makes this a no-op when ActivityManager.get() returns null.
        ActivityManager.get()?.popToActivity(num)
    }

    @JSMethod
    fun deleteNavigatorTrackAtLocation(start: Int, num: Int) {
        ActivityManager.get()?.finishActivity(start, num)
    }

    @JSMethod
    fun getPageSize(jsCallback: JSCallback) {
        // Answers null when ActivityManager.get() returns null.
        jsCallback.invoke(ActivityManager.get()?.getCount())
    }

    /**
     * 通过 URL scheme 打开第三方应用
     *
     * @param urlSechemes
     */
    @JSMethod
    fun openThirdApplication(urlSechemes: String) {
        // Started from the application context, which is why NEW_TASK is added. Any failure, such
        // as no app handling the scheme, is caught and shown as a toast.
        try {
            val uri = Uri.parse(urlSechemes)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            WXApplication.getInstance().startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            WXCustomToast.show("没有匹配的APP，请下载安装")
        }
    }

    @JSMethod
    fun scanQR(jsCallback: JSCallback) {
        // Delegates with a fixed JSON prompt so both scan entry points share one path.
        scanTitleQR(
            """
			{
			    "description": "将二维码放入框内，即可扫描"
			}
			""".trimIndent(), jsCallback
        )
    }

    @JSMethod
    fun scanTitleQR(data: String, jsCallback: JSCallback) {
        // Both !! assertions throw if there is no activity manager or no top activity. The data
        // must also hold a description string, or org.json throws before any scan.
        val topActivity = ActivityManager.get()!!.getTopActivity()!!
        val description: String = org.json.JSONObject(data).getString("description")
        // A finishing top activity gets no scan, and the callback is neither stored nor invoked.
        if (!topActivity.isFinishing) {
            // Stored in a static field before the permission branch, so it is in place whether the
            // scan starts here or from ScanTitlePermissionListener.
            WeexPageActivity.scanCallback = jsCallback
            if (XXPermissions.isHasPermission(
                    topActivity,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // These are the same integrator settings as ScanTitlePermissionListener: every
                // barcode format, camera 0, the custom capture screen, no beep and no saved
                // barcode image.
                val scanIntegrator = IntentIntegrator(topActivity).apply {
                    setRequestCode(WeexPageActivity.CODE_SCAN)
                    setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                    setCaptureActivity(WXCaptureActivity::class.java)
                    setPrompt(description)
                    setCameraId(0)
                    setBeepEnabled(false)
                    setBarcodeImageEnabled(false)
                }
                scanIntegrator.initiateScan()

            } else {
                XXPermissions.with(topActivity).permission(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).request(ScanTitlePermissionListener(topActivity, description))
            }

        }
    }

    @JSMethod
    fun getPushToken(jsCallback: JSCallback) {
        // The application's token is sent when present. When it is empty, the UUID from BaseModule
        // is sent instead, turned into a string by PushTokenCallback.
        var mPushToken = WXApplication.getInstance().mPushToken
        if (TextUtils.isEmpty(mPushToken)) {
            BaseModule().getUUID(PushTokenCallback(jsCallback))
        } else {
            jsCallback.invoke(mPushToken)
        }

    }

    @JSMethod
    fun isWifiConnected(jsCallback: JSCallback) {
        val connectivityManager =
            WXApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Replies "1" only for an active Wi-Fi network; no active network, or any other type,
        // gives "0".
        if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
            jsCallback.invoke("1")
        } else {
            jsCallback.invoke("0")
        }
    }

    /**
     * Expects a JSON array of strings; input that is not an array, or an element that is not a
     * string, throws from Gson before anything is saved. Entries containing "http" anywhere are
     * loaded by Glide asynchronously. Any other entry is treated as Base64 image bytes and saved
     * at once, so the saves can finish out of order.
     */
    @JSMethod
    fun savePhotos(data: String, jsCallback: JSCallback) {
        val photos = mutableListOf<String>()
        val parser = JsonParser()
        val array: JsonArray = parser.parse(data).asJsonArray
        for (elem in array) {
            photos += elem.asString
        }
        for (p in photos) {
            if (p.contains("http")) {
                Glide.with(WXApplication.getInstance())
                    .asBitmap()
                    .load(p)
                    .into(object : SimpleTarget<Bitmap?>() {

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            resource?.let {
                                savePath(it)
                            }
                        }
                    })
            } else {
                // Decoded with NO_WRAP, and BitmapFactory returns null when the bytes are not an
                // image.
                val decode = Base64.decode(p, Base64.NO_WRAP)
                val resource = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                savePath(resource)
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to DCIM/Camera/tmp.jpg on external storage, then
     * registers it with the gallery. Each call writes the same path, and updateGallery inserts
     * that file into the media store right after. The method returns true when the write and
     * gallery steps finish without throwing, and false when any exception is caught.
     */
    private fun savePath(qrcodeBitmap: Bitmap): Boolean {
        val saveDir = File(
            Environment.getExternalStorageDirectory()
                .toString() + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera" + File.separator
        )
        val file = File(saveDir, "tmp.jpg")
        try {
            // The folder is created when the device has none.
            saveDir.mkdirs()
            val fos = FileOutputStream(file)
            qrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()
            updateGallery(file)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Inserts the file into MediaStore, looks up the DATA path of the new row, then broadcasts a
     * media scan for that path. Exceptions are not caught here, so they propagate to savePath.
     */
    private fun updateGallery(file: File) {

        with(mWXSDKInstance.context) {
            val resolver = contentResolver          //插入到系统相册  
            val url =
                MediaStore.Images.Media.insertImage(resolver, file.path, file.name, null)            //查询路径  
            // When the insert fails the saved file stays and no scan is asked for.
            val query = resolver.query(Uri.parse(url ?: return),
                arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            var path = ""
            query?.let {
                val index = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                // An empty cursor makes getString throw, and savePath's catch then turns that into
                // false.
                it.moveToFirst()
                path = it.getString(index)
                it.close()
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(File(path))
                scanIntent.data = uri
                mWXSDKInstance.context.sendBroadcast(scanIntent)
            }
        }


    }

    /**
     * Stores the value under its key in shared preferences, then reacts to three keys.
     * kMessageManage reloads the message settings and copies its speed into speech_rate and the
     * speech engine. kWebSocketAuth calls init on the socket manager. speech_rate applies the rate
     * and speaks a welcome containing the app name. Other keys are only stored.
     */
    @JSMethod
    fun saveDataWithObject(data: String) {
        val saveDataBean = Gson().fromJson(data, DataWithObjectBean::class.java)
        WXSharedPreferenceUtil.getInstance().putString(saveDataBean.key, saveDataBean.value)
        if ("kMessageManage" == saveDataBean.key) {
            MessageController.getInstance().initMessageManage()
            val messageManageBean =
                Gson().fromJson(saveDataBean.value, MessageManageBean::class.java)
            WXSharedPreferenceUtil.getInstance().putString("speech_rate", messageManageBean.speed)
            // The speed is scaled by ten and truncated for the speech engine: "0.55" becomes 5.5,
            // then 5, and is sent as "5". A non-numeric speed throws NumberFormatException.
            SpeakManager.getInstance().setParams(
                SpeechSynthesizer.PARAM_SPEED,
                (messageManageBean.speed.toDouble() * 10).toInt().toString()
            )
        } else if ("kWebSocketAuth" == saveDataBean.key) {
            WXWebSocketManager.getInstance().init()
        } else if ("speech_rate" == saveDataBean.key) {
            SpeakManager.getInstance().setParams(
                SpeechSynthesizer.PARAM_SPEED,
                (saveDataBean.value.toDouble() * 10).toInt().toString()
            )
            SpeakManager.getInstance()
                .startSpeak("欢迎来到" + WXApplication.getInstance().appName(), null)
        }
    }

    @JSMethod
    fun getValueForKey(key: String, jsCallback: JSCallback) {
        jsCallback.invoke(WXSharedPreferenceUtil.getInstance().getString(key))
    }


    @JSMethod
    fun activityJSCallback(callback: JSCallback) {
        // Only one activity callback is held app-wide, and each call replaces the previous one.
        WXApplication.activityJSCallback = callback
    }


    /**
     * The cast throws ClassCastException when the page is not hosted in a WXBaseActivity.
     */
    @JSMethod
    fun softKeyBoardState(callback: JSCallback) {
        (mWXSDKInstance.context as WXBaseActivity).callback = callback
    }

    @JSMethod
    fun copyStringToPasteboard(data: String) {
        val cm: ClipboardManager =
            WXApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText("Label", data)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)
    }

    @JSMethod
    fun getPasteboardStrings(jsCallback: JSCallback) {
        val cm: ClipboardManager =
            WXApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = cm.primaryClip
        // An empty clipboard, or a first item without text, answers an empty string.
        jsCallback.invoke(mClipData?.getItemAt(0)?.text?.toString() ?: "")
    }

    @JSMethod
    fun statusBarColor(data: String) {
        // The last child of the top activity's decor view is styled as the status bar background.
        // The type field chooses a plain color, a drawable looked up by name, or a two-color
        // linear gradient. Any other type changes nothing.
        val activity = WXApplication.getInstance().getTopActivity()
        val statusBarColor = Gson().fromJson(data, StatusBarColorBean::class.java)
        val window = activity.window
        //父布局
        val decorView = window.decorView as ViewGroup
        //获取根部的布局
        val statusBarView = decorView.getChildAt(decorView.childCount - 1)

        when (statusBarColor.type) {
            "color" -> {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on text it cannot read.
                statusBarView.setBackgroundColor(Color.parseColor(statusBarColor.color))
            }
            "icon" -> {
                // getIdentifier returns 0 for an unknown iconName, and a resource id of 0 clears
                // the background.
                statusBarView.setBackgroundResource(
                    activity.resources.getIdentifier(
                        statusBarColor.iconName,
                        "drawable",
                        activity.packageName
                    )
                )
            }
            "gradation" -> {
                val colors = intArrayOf(
                    Color.parseColor(statusBarColor.startColor),
                    Color.parseColor(statusBarColor.endColor)
                )   //2.创建渐变颜色drawable
                // An isHorizontal value of "0" picks left-to-right. Any other value, including
                // null, gives top-to-bottom.
                val gradientDrawable = GradientDrawable(
                    if (statusBarColor.isHorizontal == "0") GradientDrawable.Orientation.LEFT_RIGHT else GradientDrawable.Orientation.TOP_BOTTOM,
                    colors
                )   //渐变的类型
                gradientDrawable.gradientType =
                    GradientDrawable.LINEAR_GRADIENT
                statusBarView.background = gradientDrawable
            }
        }
    }

    /***
     * 保存图片
     */

    @JSMethod
    fun downloadImageWithUrl(data: String, callBack: JSCallback) {
        // Loads the image with Glide tied to the page's Activity and answers once with JSON. Code
        // "0" with a success message means savePath returned true; code "1" means the load or the
        // save failed. If the activity is destroyed first, Glide clears the request, neither
        // callback runs, and JS gets no reply.
        Glide.with(mWXSDKInstance.context as Activity)
            .asBitmap()
            .load(data)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callBack.invoke(JSONObject().apply {
                        put("code", "1")
                        put("message", "失败")
                    }.toJSONString())
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    if (resource == null) {
                        callBack.invoke(JSONObject().apply {
                            put("code", "1")
                            put("message", "失败")
                        }.toJSONString())
                    }
                    resource?.let {
                        // A write that fails answers the failure reply.
                        val saved = savePath(it)
                        callBack.invoke(JSONObject().apply {
                            put("code", if (saved) "0" else "1")
                            put("message", if (saved) "成功" else "失败")
                        }.toJSONString())
                    }
                }
            })
    }

    /***
     * 获取手机品牌
     */
    @JSMethod
    fun getManufacturer(jsCallback: JSCallback?) {
        jsCallback?.invoke(Build.MANUFACTURER)
    }

    /***
     * 跳到手机后台
     */
    @JSMethod
    fun jumpStartInterface(jsCallback: JSCallback?) {
        // Answers "success" right after the call returns, with no check of what MobileInfoUtils
        // did.
        MobileInfoUtils.jumpStartInterface(WXApplication.getInstance())
        jsCallback?.invoke("success")

    }

    /**
     * 获取wifi 名称
     */
    @JSMethod
    fun getWifiList(jsCallback: JSCallback?) {
        // With coarse location already granted, it answers at once. Otherwise
        // WifiListPermissionListener answers after the request. A null callback gets nothing
        // either way.
        val activity = mWXSDKInstance.context as Activity
        if (XXPermissions.isHasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            jsCallback?.invoke(Gson().toJson(WXUtils.getWifiList()))
        } else
            XXPermissions.with(activity).permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(WifiListPermissionListener(jsCallback,activity))
    }
}
