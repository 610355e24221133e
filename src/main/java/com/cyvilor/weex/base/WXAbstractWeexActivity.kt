package com.cyvilor.weex.base

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.cyvilor.weex.R
import com.cyvilor.weex.WXApplication
import com.taobao.weex.IWXRenderListener
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.common.WXRenderStrategy

/**
 * Base of the Weex pages: renders a bundle url into wx_activity_weex's container and hands the
 * activity's lifecycle and results to the Weex instance. Subclasses set the content view and
 * implement the remaining render callbacks (onRenderSuccess, onRefreshSuccess, onException).
 */
@SuppressLint("Registered")
abstract class WXAbstractWeexActivity : WXBaseActivity(), IWXRenderListener {
    var mWXSDKInstance: WXSDKInstance? = null
    var mUrl: String? = null

    fun renderPage(url: String?, pageName: String) {
        if (mWXSDKInstance == null) {
            mWXSDKInstance = WXSDKInstance(this)
        }
        mWXSDKInstance?.registerRenderListener(this)
        val options = HashMap<String, Any?>()
        options["bundleUrl"] = url
        mWXSDKInstance?.renderByUrl(pageName, url, options, null, WXRenderStrategy.APPEND_ASYNC)
    }

    override fun onViewCreated(instance: WXSDKInstance?, view: View?) {
        // A re-render replaces the page shown before.
        val container = findViewById<ViewGroup>(R.id.container)
        container.removeAllViews()
        container.addView(view)
    }

    override fun onStart() {
        super.onStart()
        mWXSDKInstance?.onActivityStart()
    }

    override fun onResume() {
        super.onResume()
        // The page in front is the one modules reach through getTopActivity().
        WXApplication.getInstance().topActivity(this)
        mWXSDKInstance?.onActivityResume()
    }

    override fun onPause() {
        super.onPause()
        mWXSDKInstance?.onActivityPause()
    }

    override fun onStop() {
        super.onStop()
        mWXSDKInstance?.onActivityStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWXSDKInstance?.onActivityDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mWXSDKInstance?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mWXSDKInstance?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
