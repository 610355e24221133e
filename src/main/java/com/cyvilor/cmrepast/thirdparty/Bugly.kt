/*
 * Initializes Bugly crash reporting with the application context, turning on the SDK's debug mode
 * only when isDebug is true.
 */
package com.cyvilor.cmrepast.thirdparty

import com.cyvilor.weex.WXApplication
import com.tencent.bugly.crashreport.CrashReport

class Bugly {
    companion object {
        private const val APPID = "YOUR_BUGLY_APP_ID"
        fun init(isDebug: Boolean) {
            // The two branches differ only in the last argument, which always equals isDebug.
            if (isDebug) {
                CrashReport.initCrashReport(WXApplication.getInstance().applicationContext, APPID, true )

            } else {
                CrashReport.initCrashReport(WXApplication.getInstance().applicationContext, APPID, false )
            }
        }

    }
}
