/*
 * Exercises the GDLocationServices module and the app's start-up location path against the real
 * AMap SDK under Robolectric. failureReplies runs without location permission and checks that
 * every method answers with the same failure JSON. fixes grants the permissions and binds the
 * location service before the page launches. It then feeds simulated GPS fixes through the tick
 * hook of each await. Results are read both from the Replies callbacks and from the latitude and
 * longitude that WXApplication keeps in SharedPreferenceUtil.
 */
package com.cyvilor.weex.extend.module

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import com.aliyun.svideo.common.utils.SharedPreferenceUtil
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.await
import com.cyvilor.cmrepast.bindLocationService
import com.cyvilor.cmrepast.js
import com.cyvilor.weex.WXApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** "GDLocationServices": AMap location and search run for real; AMap's hosts can't be reached here. */
@RunWith(RobolectricTestRunner::class)
class GDLocationServicesModuleTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * stored reads a string from SharedPreferenceUtil's singleton under one of WXApplication's
     * keys, so the test can see what a location reply left behind.
     */
    private fun stored(key: String) = SharedPreferenceUtil.getInstance().getString(key)

    @Test
    fun failureReplies() {
        // The app's own start fix (WXApplication.onCreate) has no location permission: the SDK answers
        // errorCode 12; nothing is stored and locationCallback gets no coordinates, without a crash
        val start = Replies()
        // The callback is assigned before launch, so the start-up fix, which runs during launch,
        // already has this Replies to answer.
        WXApplication.getInstance().locationCallback = start
        val a = AppStart.launch().get()
        // "{}" is a JSON object with no fields: the callback was called, but with no latitude or
        // longitude.
        assertEquals(listOf("{}"), start.await().values)
        assertEquals("", stored(WXApplication.KEY_LATITUDE))
        val fail = """{"code":"1","message":"失败"}"""
        // A client bound to the SDK's service, still without the permission: errorCode 10
        bindLocationService()
        assertEquals(fail, Replies().also { a.js("GDLocationServices", "singleLocation", it) }.await().values.first())
        val place = """"keywords":"咖啡","city":"上海","latitude":"31.2304","longitude":"121.4737""""
        // Each search method gets its own input: geo an address and city, reGeo a coordinate pair,
        // and the three POI searches the shared place fields. The wait is raised to 15000 ms
        // because these calls go out to AMap's hosts. The method name is the assertion message, so
        // a failure shows which call broke.
        for ((method, data) in listOf(
            "geo" to """{"address":"南京东路 100 号","city":"上海"}""",
            "reGeo" to """{"latitude":"31.2304","longitude":"121.4737"}""",
            "POISearch" to "{$place}", "POIInputHintSearch" to "{$place}", "POIAroundSearch" to "{$place}"
        )) assertEquals(method, listOf(fail), Replies().also { a.js("GDLocationServices", method, data, it) }.await(ms = 15000).values)
    }

    @Test
    fun fixes() {
        bindLocationService()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // fix is passed as the tick of each await below. While a test waits, it keeps simulating a
        // GPS fix at the same coordinates, stamped with the current time.
        val fix = { gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.8566; longitude = 2.3522; accuracy = 5f; time = System.currentTimeMillis() }) }
        val a = AppStart.launch().get()

        // event.getLocation -> WXApplication.latitudeAndLongitude -> singleLocation: stored and handed to JS
        val located = Replies()
        a.js("event", "getLocation", located)
        // Only the two coordinates reach JS here, as strings. The next assertion shows the same
        // values were also stored under both keys.
        assertEquals(listOf("""{"latitude":"48.8566","longitude":"2.3522"}"""), located.await(tick = fix).values)
        assertEquals("48.8566" to "2.3522", stored(WXApplication.KEY_LATITUDE) to stored(WXApplication.KEY_LONGITUDE))

        val ok = """{"code":"0","latitude":"48.8566","message":"成功","longitude":"2.3522"}"""
        assertEquals(listOf(ok), Replies().also { a.js("GDLocationServices", "singleLocation", it) }.await(tick = fix).values)
        // continueLocation answers every fix until stopLocation; a second call replaces the first one's updates
        val first = Replies()
        a.js("GDLocationServices", "continueLocation", first)
        first.await(tick = fix)
        val fixes = Replies()
        a.js("GDLocationServices", "continueLocation", fixes)
        // Three equal replies to a single call show that continueLocation answers each fix, not
        // just the first.
        assertEquals(List(3) { ok }, fixes.await(3, tick = fix).values)
        a.js("GDLocationServices", "stopLocation", Replies())
        val heard = first.values.size
        // After stopLocation, waiting for a fourth reply for 3000 ms while fixes are still
        // simulated leaves fixes at three. first gains nothing either, compared with the count
        // taken right after the stop.
        assertEquals(3, fixes.await(4, 3000, fix).values.size)
        assertEquals(heard, first.values.size)
    }
}
