/*
 * Sets up the application: it stores the instance and launch configuration, lets the Weex base
 * class start, and then starts crash reporting, speech, push registration and a keep-alive
 * service. initWeex registers this app's extra JS modules and then runs the base class's own Weex
 * setup. mPushToken is first filled from any cached push token and then replaced by the token that
 * registration returns.
 */
package com.cyvilor.cmrepast

import android.text.TextUtils
import android.util.Log

import com.cyvilor.cmrepast.extend.ImageSynthesisModule
import com.cyvilor.cmrepast.extend.MobShareModule
import com.cyvilor.cmrepast.thirdparty.Bugly
import com.cyvilor.cmsales.extend.CMMapModule
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.bean.AppConfigBean
import com.cyvilor.weex.extend.module.PushModule
import com.cyvilor.weex.utils.speak.SpeakManager
import com.gyf.cactus.ext.cactus
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.common.WXException
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

class BaseApplication : WXApplication() {

    override fun onCreate() {
        // sInstance and appConfigBean are assigned before super.onCreate(), so both are already
        // set while the base class's startup runs.
        sInstance = this
        appConfigBean = AppConfigBean(AppConfig.getLaunchUrl(), "wss://push.example:8498", AppConfig.isLaunchLocally())
        super.onCreate()
        Bugly.init(false)
        SpeakManager.getInstance().init(this)
        initXinGePush()
        cactus {
            isDebug(false)
        }
    }

    /**
     * @describe 初始化weex
     */
    override fun initWeex() {
        WXSDKEngine.addCustomOptions("appName", "cmrepast")
        WXSDKEngine.addCustomOptions("appGroup", "CyviLor")
        appName = "cmrepast"
        // A WXException from any registration skips the registrations after it, but
        // super.initWeex() still runs.
        try {
            // 消息推送功能
            WXSDKEngine.registerModule("messagePush", PushModule::class.java)
            WXSDKEngine.registerModule("ImageSynthesis", ImageSynthesisModule::class.java)
            WXSDKEngine.registerModule(MobShareModule::class.java.simpleName, MobShareModule::class.java)
            WXSDKEngine.registerModule(CMMapModule::class.java.simpleName, CMMapModule::class.java)
        } catch (e: WXException) {
            e.printStackTrace()
        }
        super.initWeex()
    }

    /**
     *  初始化信鸽推送
     */
    fun initXinGePush() {
        XGPushConfig.enableDebug(this, false)
        // The cached token is read before registration, so it can be empty or "0" when no token
        // has been stored yet.
        val token = XGPushConfig.getToken(this)
        XGPushConfig.setMiPushAppId(this, "YOUR_MIPUSH_APP_ID") //小米id
        XGPushConfig.setMiPushAppKey(this, "YOUR_MIPUSH_APP_KEY") //小米key
        // Only a non-empty token other than "0" is kept, so an unset cache leaves mPushToken as it
        // was.
        if (!TextUtils.isEmpty(token) && "0" != token) {
            Log.e("fqxingetoken", "Get push token: $token")
            mPushToken = token
        }
        // Registration is asynchronous: onSuccess overwrites mPushToken with the new token, while
        // onFail only logs and keeps any cached token.
        XGPushManager.registerPush(this, object : XGIOperateCallback {
            override fun onSuccess(data: Any, flag: Int) {
                Log.e("fqxingetoken", "Register push config success. Token: $data,sendBroadcast after")
                Log.e("fqxingetoken", "Register push config success. Token: $data, Flag: $flag")
                mPushToken = data as String
            }

            override fun onFail(data: Any, errCode: Int, msg: String) {
                Log.e("fqxingetoken", msg)
            }
        })
    }

}
