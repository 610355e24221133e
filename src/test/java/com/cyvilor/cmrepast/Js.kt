package com.cyvilor.cmrepast

import android.os.Looper
import com.cyvilor.weex.base.WXAbstractWeexActivity
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.bridge.WXBridgeManager
import org.robolectric.Shadows.shadowOf

/** A JS callback as a page hands it to a module: keeps every reply. */
class Replies : JSCallback {
    val values = mutableListOf<Any?>()
    val last: Any? get() = values.lastOrNull()
    override fun invoke(data: Any?) { values += data }
    override fun invokeAndKeepAlive(data: Any?) { values += data }
}

/** Calls a module's JS method by the name the app registered, as a page's JS does, then lets the main looper run. */
fun WXAbstractWeexActivity.js(module: String, method: String, vararg args: Any?): Any? {
    val result = WXBridgeManager.getInstance().callModuleMethod(mWXSDKInstance, module, method, *args)
    idle()
    return result
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper run (its clock moving 100 ms a turn) until done() holds or timeoutMs of real time pass. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) return false
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(10)
    }
    return true
}

/** Grants the location permission and has Android's location manager report (31.2, 121.5) from gps and network. */
fun giveLocationFix() {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
    val manager = shadowOf(app.getSystemService(android.location.LocationManager::class.java))
    for (provider in listOf("gps", "network")) {
        manager.setProviderEnabled(provider, true)
        manager.simulateLocation(android.location.Location(provider).apply {
            latitude = 31.2; longitude = 121.5; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
    }
}
