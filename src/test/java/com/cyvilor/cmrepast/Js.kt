package com.cyvilor.cmrepast

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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

/**
 * Lets the main looper run (its clock moving 100 ms a turn) while the libraries' own threads work,
 * until done() holds or timeoutMs of real time pass; tick runs each turn.
 */
fun waitUntil(timeoutMs: Long = 10000, tick: () -> Unit = {}, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) return false
        tick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(10)
    }
    return true
}

/** Waits (at most ms) until n replies are in. */
fun Replies.await(n: Int = 1, ms: Long = 10000, tick: () -> Unit = {}) = apply { waitUntil(ms, tick) { values.size >= n } }

/** Answers the activity's pending runtime permission request, as the system's permission screen does. */
fun Activity.answerPermissions(grant: Boolean) {
    val screen = shadowOf(this).nextStartedActivity
    val names = screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
    if (grant) shadowOf(application).grantPermissions(*names)
    shadowOf(this).receiveResult(screen, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }))
    idle()
}

/** Every view under root, depth first. */
fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

/** Android binds the AMap SDK's APSService for its location client; Robolectric is told which binder answers. */
fun bindLocationService() {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, com.amap.api.location.APSService::class.java),
        org.robolectric.Robolectric.buildService(com.amap.api.location.APSService::class.java).create().get().onBind(Intent()))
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
