/*
 * Renders a Weex page whose bundle address arrives in the launch intent's data as JSON text, and
 * supports hot reload and scanned debug codes. onCreate first starts the shared web socket
 * manager. It then reads the "WeexBundle" and "Ws" keys from the data, falls back to the
 * configured launcher_url, and renders through getUrl. Render failures go to onException, which
 * retries against a counter on the application object, and onRenderSuccess resets that counter.
 * Scan results pass from onActivityResult to handleDecodeInternally, and permission results are
 * rebroadcast through LocalBroadcastManager.
 */
package com.cyvilor.weex.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.aliyun.common.utils.ToastUtil
import com.cyvilor.weex.R
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.base.WXAbstractWeexActivity
import com.cyvilor.weex.socket.WXWebSocketManager
import com.cyvilor.weex.utils.http.HotReloadManager
import com.google.zxing.integration.android.IntentIntegrator
import com.taobao.weex.WXEnvironment
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.utils.WXLogUtils
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("Registered")
class WeexActivity: WXAbstractWeexActivity(){


    @SuppressLint("SetTextI18n")
    override fun onException(instance: WXSDKInstance?, errCode: String?, msg: String?) {
        Log.e("fq","onException")
        // luncherCount lives on the application singleton, so every activity instance shares it.
        // Each failure increments it and renders the same bundle again, which allows up to 100
        // retries before the failure toast appears.
        if (WXApplication.getInstance().luncherCount < 100) {
            WXApplication.getInstance().luncherCount++
            mWXSDKInstance=WXSDKInstance(this)
            mWXSDKInstance?.registerRenderListener(this);
            renderPage(getUrl(bundleUri), WeexActivity::class.java.name);
        }else{

            ToastUtil.showToast(this,"页面加载失败")
            // Zeroing the counter after giving up gives the next load a full retry budget.
            WXApplication.getInstance().luncherCount = 0
        }
    }

    override fun onRefreshSuccess(
        instance: WXSDKInstance?,
        width: Int,
        height: Int
    ) {
    }

    override fun onRenderSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
        // A successful render clears the shared retry budget, so the next failure again gets 100
        // attempts.
        WXApplication.getInstance().luncherCount = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_activity_weex)

        //连接socket
        WXWebSocketManager.getInstance().init()

        var uri = intent.data
        if (uri == null) {
            uri = Uri.parse("{}")
        }
        if (uri != null) {
            try {
                // Data that is not valid JSON throws JSONException, which the catch below logs.
                // bundleUri then stays null and the launcher_url fallback applies.
                val jsonObject = JSONObject(uri!!.toString())
                val uriUrl = jsonObject.optString("WeexBundle", null)
                if (uriUrl != null) {
                    bundleUri = Uri.parse(uriUrl)
                }
                //以下是热重绘代码（如果不是做热重绘，可以去掉）
                val jsonStr= jsonObject.optString("Ws", null)
                if (!TextUtils.isEmpty(jsonStr)) {
                    // The reload callback re-renders the current bundleUri, while render first
                    // replaces bundleUri with the given URL. Both post their work through
                    // runOnUiThread before touching the page.
                    mHotReloadManager = HotReloadManager(jsonStr, object : HotReloadManager.ActionListener {
                        override fun reload() {
                            runOnUiThread { renderPage(getUrl(bundleUri), WeexActivity::class.java.name) }
                        }

                        override fun render(bundleUrl: String) {
                            runOnUiThread {
                                bundleUri = Uri.parse(bundleUrl)
                                renderPage(getUrl(bundleUri), WeexActivity::class.java.name)
                            }
                        }
                    })
                } else {
                    WXLogUtils.w("Weex", "can not get hot reload config")
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        // This fallback covers missing data, a missing "WeexBundle" key and unparsable JSON.
        if (bundleUri == null) {
            bundleUri = Uri.parse(WXApplication.getInstance().appConfigBean.launcher_url)
        }
        renderPage(getUrl(bundleUri), WeexActivity::class.java.name)
        verifyStoragePermissions(this)
    }


    /**
     * Only ACCESS_FINE_LOCATION is checked. When it is not granted, the whole PERMISSIONS_STORAGE
     * list is requested under request code 1.
     */
    private fun verifyStoragePermissions(activity: Activity) {
        // Check if we have location permission
        val permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                ACCESS_FINE_LOCATION
            );
        }
    }
    /**
     * This is a request code, not a permission name, and onRequestPermissionsResult receives it
     * back.
     */
    private val ACCESS_FINE_LOCATION = 1;
    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.CAMERA
    );
    fun getUrl(uri: Uri?): String {
        var url = uri.toString()
        val scheme = uri?.scheme
        if (uri == null || !uri!!.isHierarchical) {
            return url
        }
        if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
            val _wx_tpl = uri.getQueryParameter("_wx_tpl")
            if (!TextUtils.isEmpty(_wx_tpl)) {
                return _wx_tpl!!
            }
        }
        return url
    }
    /**
     * Receivers registered for the "requestPermission" action get the request code, permissions
     * and grant results unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val intent = Intent("requestPermission")
        intent.putExtra("REQUEST_PERMISSION_CODE", requestCode)
        intent.putExtra("permissions", permissions)
        intent.putExtra("grantResults", grantResults)
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(intent)
    }
    private var bundleUri: Uri?=null
    private var mHotReloadManager: HotReloadManager? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This overload returns null when the request code is not the integrator's, and in that
        // case only the super call runs.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                val code=result.contents
                handleDecodeInternally(code);
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Checks run in order: a "bundle" parameter, then "_wx_devtool" (both only in debuggable
     * builds), then any text containing "_wx_debug". Anything else is wrapped as {"WeexBundle":
     * code} and opened in a new WeexActivity, which is the form onCreate reads back. Empty text
     * does nothing.
     */
    private fun handleDecodeInternally(code: String){
        if(!TextUtils.isEmpty(code)){
            val uri = Uri.parse(code)
            // The debug switches are honoured only in a debuggable build.
            if(WXEnvironment.isApkDebugable() && uri.queryParameterNames.contains("bundle")){
                val debug = uri.getBooleanQueryParameter("debug",false)
                WXEnvironment.sDynamicMode = debug
                val bundleURL = uri.getQueryParameter("bundle")
                WXEnvironment.sDynamicUrl = bundleURL
                val msg = if(WXEnvironment.sDynamicMode) "Has switched to Dynamic Mode" else "Has switched to Normal Mode"
                Toast.makeText(this,msg, Toast.LENGTH_SHORT).show()
                finish()
            }else if(WXEnvironment.isApkDebugable() && uri.queryParameterNames.contains("_wx_devtool")){
                WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool")
                WXEnvironment.sDebugServerConnectable = true
                // The engine reload makes the new proxy address and connectable flag take effect
                // without finishing this activity.
                WXSDKEngine.reload()
                Toast.makeText(this,"devtool", Toast.LENGTH_SHORT).show()
            }else if (code.contains("_wx_debug")) {
                Uri.parse(code).getQueryParameter("_wx_debug")
                finish()
            }else{
                val obj = JSONObject()
                try {
                    obj.put("WeexBundle", Uri.parse(code).toString())
                    val intent = Intent(this, WeexActivity::class.java)
                    intent.data = Uri.parse(obj.toString())
                    startActivity(intent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

}
