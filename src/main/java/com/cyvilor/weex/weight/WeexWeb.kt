/*
 * Creates the component's WebView with JavaScript and DOM storage on, a plain WebViewClient and a
 * WebChromeClient that routes file inputs. When a page asks for files, the callback and the
 * accepted MIME types, joined by commas, go to WeexPageActivity.initMUMA. The src prop loads its
 * URL into the host view.
 */
package com.cyvilor.weex.weight

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cyvilor.weex.view.WeexPageActivity
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXComponentProp
import com.taobao.weex.ui.component.WXVContainer

/**
 * The "web" component: a WebView showing the page named by "src". An H5 file input goes to the
 * hosting WeexPageActivity's picker (initMUMA).
 */
class WeexWeb(instance: WXSDKInstance, parent: WXVContainer<*>, basicComponentData: BasicComponentData<*>) : WXComponent<WebView>(instance, parent, basicComponentData) {

    @SuppressLint("SetJavaScriptEnabled")
    override fun initComponentHostView(context: Context): WebView {
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this view, not in a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // For any other context type, `as?` gives null and this returns false, which tells
                // WebView that no chooser was shown.
                val activity = context as? WeexPageActivity ?: return false
                activity.initMUMA(filePathCallback, fileChooserParams.acceptTypes.joinToString(","))
                // Returning true hands the callback to initMUMA. WebView expects onReceiveValue to
                // be called on it, with null to cancel, before the page's file input works again.
                return true
            }
        }
        return webView
    }

    @WXComponentProp(name = "src")
    fun setUrl(url: String) {
        // hostView is null before the view is created, and the safe call then drops the URL.
        hostView?.loadUrl(url)
    }
}
