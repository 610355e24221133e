/*
 * Renders the Weex page named by the intent's data string and acts as the Android side for scans,
 * WebView file choosing and permission prompts. Scan results go to the static scanCallback,
 * file-chooser results go to the mUMA callback, and permission results go to a local broadcast,
 * with extra actions for request codes 204 and 5. A full wake lock is acquired in onResume and
 * released in onStop. WXApplication.activityJSCallback gets "0" on resume and "1" on stop. Back
 * presses need a second press when this is the task's only activity.
 */
package com.cyvilor.weex.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.util.Log
import android.webkit.ValueCallback
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.aliyun.common.utils.ToastUtil
import com.cyvilor.weex.R
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.base.WXAbstractWeexActivity
import com.cyvilor.weex.bean.ScanResultBean
import com.cyvilor.weex.utils.selectPicture
import com.cyvilor.weex.utils.WXConstants
import com.google.zxing.integration.android.IntentIntegrator
import com.king.app.updater.AppUpdater
import com.luck.picture.lib.PictureSelector
import com.taobao.weex.WXEnvironment
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.ui.component.NestedContainer
import java.io.File

@SuppressLint("Registered")
class WeexPageActivity : WXAbstractWeexActivity(), WXSDKInstance.NestedInstanceInterceptor {


    @SuppressLint("InvalidWakeLockTag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_activity_weex)
        val uri = intent.data
        // The data string is used as the page URL directly, without the getUrl rewriting
        // WeexActivity does.
        mUrl = uri?.toString()

        renderPage(mUrl, WeexPageActivity::class.java.simpleName)
        // Both requests run on every create, but each prompts only when the permission it checks
        // is missing.
        storagePermissions()
        locationPermissions()
        if (mUrl != null && mUrl?.contains("qrCode")!!) {
            locationPermissions()
        }
        val manager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The lock is created once here and then acquired in onResume and released in onStop.
        mWakeLock = manager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK,
            "WakeLock")
        // One release in onStop undoes any number of onResume acquires.
        mWakeLock?.setReferenceCounted(false)
    }

    override fun onRenderSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
    }

    override fun onRefreshSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
    }

    override fun onException(
        instance: WXSDKInstance?,
        errCode: String?,
        msg: String?
    ) {
    }

    override fun onCreateNestInstance(instance: WXSDKInstance?, container: NestedContainer?) {
    }

    var mWakeLock: PowerManager.WakeLock? = null


    private fun locationPermissions() {
        // Only index 1, the coarse location permission, is checked. When it is missing, both
        // location permissions are requested under code 5, and that result triggers
        // latitudeAndLongitude.
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(
                this, PERMISSIONS_LOCATION[1]
            )
        ) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                this, PERMISSIONS_LOCATION,
                5
            )
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is requested, under code 4. That code gets no special branch,
     * only the broadcast.
     */
    private fun storagePermissions() {
        // Check if we have storage permission
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(
                this, PERMISSIONS_STORAGE[0]
            )
        ) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                this, PERMISSIONS_STORAGE,
                4
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode, permissions,
            grantResults
        )
        // These branches run whatever grantResults holds. For 204, the updater starts only when
        // WXConstants.DOWNLOAD_URL is non-empty.
        if (requestCode == 204) {
            if (!WXConstants.DOWNLOAD_URL.isNullOrEmpty()) {
                AppUpdater(this, WXConstants.DOWNLOAD_URL).start()
            }
        } else if (requestCode == 5) {
            WXApplication.getInstance().latitudeAndLongitude()
        }
        // The same broadcast as in WeexActivity is sent, so listeners see every request code,
        // including 4, 5 and 204.
        val intent = Intent("requestPermission")
        intent.putExtra("REQUEST_PERMISSION_CODE", requestCode)
        intent.putExtra("permissions", permissions)
        intent.putExtra("grantResults", grantResults)
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(intent)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // On RESULT_OK, CODE_SCAN goes straight to scanCallback, and any other code is tried as a
        // scanner result for handleDecodeInternally. On any other result code, a pending
        // scanCallback gets CODE_ERROR with empty contents.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_SCAN) {
                // This two-argument parse skips the request-code check, since CODE_SCAN has
                // already matched.
                val result =
                    IntentIntegrator.parseActivityResult(
                        resultCode,
                        data
                    )
                if (null != scanCallback) {
                    scanCallback?.invoke(
                        ScanResultBean(
                            WeexPageActivity.CODE_SUCCESS.toString(),
                            result.contents
                        )
                    )
                    // Clearing the callback means each JSCallback receives at most one scan
                    // result.
                    scanCallback = null
                }
            } else {
                val result =
                    IntentIntegrator.parseActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
                if (result != null) {
                    if (result.contents == null) {
                        Toast.makeText(
                            this,
                            "Cancelled",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val code = result.getContents()
                        handleDecodeInternally(code)
                    }
                }
            }
        } else if (null != scanCallback) {
            scanCallback?.invoke(
                ScanResultBean(
                    WeexPageActivity.CODE_ERROR.toString(),
                    ""
                )
            )
            scanCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
        // This runs after every result. Any result other than a successful 258 therefore answers a
        // pending file chooser with null, including scan results.
        onResultForH5File(resultCode, requestCode, data)
    }

    /**
     * This holds the pending WebView file-chooser callback. Each path that answers it with a URI
     * array or null then sets the field to null.
     */
    var mUMA: ValueCallback<Array<Uri>>? = null
    var isFinish = false
    private val PERMISSIONS_LOCATION = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * An earlier pending chooser is answered with null before the new callback is stored. A type
     * containing "video" selects videos. Whenever selectPicture invokes the trailing lambda, the
     * pending callback is answered with null and dropped.
     */
    fun initMUMA(
        filePathCallback: ValueCallback<Array<Uri>>,
        type: String
    ) {
        if (mUMA != null) {
            mUMA!!.onReceiveValue(null)
        }
        mUMA = filePathCallback
        selectPicture(type.contains("video")) {
            if (mUMA != null) {
                mUMA!!.onReceiveValue(null)
            }
            mUMA = null
        }
    }

    private fun onResultForH5File(
        resultCode: Int,
        requestCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && requestCode == 258 && data != null) {
            val localMedia =
                PictureSelector.obtainMultipleResult(data)
            var path = localMedia[0].cutPath
            if (path == null) {
                path = localMedia[0].compressPath
            }
            if (path == null) {
                path = localMedia[0].path
            }
            Log.e("Fq", path)
            if (null != mUMA) {
                val uri: Uri = Uri.fromFile(File(path))
                mUMA!!.onReceiveValue(arrayOf(uri))
            }
            mUMA = null
        } else {
            if (null != mUMA) {
                mUMA!!.onReceiveValue(null)
            }
            mUMA = null
        }
    }

    /**
     * This works like WeexActivity's version, but the fallback starts a WeexActivity, not this
     * class, with {"WeexBundle": code} as data.
     */
    private fun handleDecodeInternally(code: String) {
        if (!TextUtils.isEmpty(code)) {
            val uri = Uri.parse(code)
            // The debug switches are honoured only in a debuggable build.
            if (WXEnvironment.isApkDebugable() && uri.queryParameterNames.contains("bundle")) {
                val debug = uri.getBooleanQueryParameter("debug", false)
                WXEnvironment.sDynamicMode = debug
                val bundleURL = uri.getQueryParameter("bundle")
                WXEnvironment.sDynamicUrl = bundleURL
                val msg =
                    if (WXEnvironment.sDynamicMode) "Has switched to Dynamic Mode" else "Has switched to Normal Mode"
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                finish()
            } else if (WXEnvironment.isApkDebugable() && uri.queryParameterNames.contains("_wx_devtool")) {
                WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool")
                WXEnvironment.sDebugServerConnectable = true
                WXSDKEngine.reload()
                Toast.makeText(this, "devtool", Toast.LENGTH_SHORT).show()
            } else if (code.contains("_wx_debug")) {
                Uri.parse(code).getQueryParameter("_wx_debug")
                finish()
            } else {
                val obj = JSONObject()
                try {
                    // The fastjson set operator stores the key, so toString yields
                    // {"WeexBundle":"..."}.
                    obj["WeexBundle"] = Uri.parse(code).toString()
                    val intent = Intent(
                        this,
                        WeexActivity::class.java
                    )
                    intent.data =
                        Uri.parse(obj.toString())
                    startActivity(intent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onStop() {
        // "1" is sent before super.onStop. The lock is non-reference-counted, so the single
        // release drops it however many resumes acquired it.
        WXApplication.activityJSCallback?.invoke("1")
        super.onStop()
        mWakeLock?.release()
    }

    override fun onResume() {
        WXApplication.activityJSCallback?.invoke("0")
        super.onResume()
        mWakeLock?.acquire()

    }

    /**
     * The first press while this task holds one activity only shows a toast and sets isFinish.
     * Since isFinish is never cleared, every later press goes to super.
     */
    override fun onBackPressed() {
        if (getRunningActivityCount() == 1 && !isFinish) {
            ToastUtil.showToast(this, "再按一次退出示例应用")
            isFinish = true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only the top task is inspected. Its activity count is returned when its base activity
     * belongs to this package, and 0 otherwise.
     */
    fun getRunningActivityCount(): Int {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfos: List<ActivityManager.RunningTaskInfo> =
            am.getRunningTasks(1)
        var activityCount = 0
        for (runningTaskInfo in runningTaskInfos) {
            if (runningTaskInfo.baseActivity!!.packageName == packageName) {
                activityCount = runningTaskInfo.numActivities
            }
        }
        return activityCount
    }


    /**
     * The result codes reach ScanResultBean as the strings "0" and "1", and CODE_SCAN is the
     * request code onActivityResult matches for scans.
     */
    companion object {
        var CODE_ERROR = 0
        var CODE_SUCCESS = 1
        var scanCallback: JSCallback? = null
        val CODE_SCAN = 0x312
    }
}
