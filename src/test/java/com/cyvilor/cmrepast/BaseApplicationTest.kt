/*
 * Checks, under Robolectric, what the application's start leaves behind. The first test compares
 * the Weex engine's whole module and component registries with exact maps, so a registration that
 * is added, removed or renamed fails it. It also checks that "webview" is a global module. The
 * second test checks that the device token is a lowercase UUID kept both in shared preferences and
 * in Weex storage, and that it survives later starts. It also checks that a location fix reaches
 * the app's locationCallback as JSON and, once one succeeds, is stored as the latitude and
 * longitude preferences.
 */
package com.cyvilor.cmrepast

import com.alibaba.fastjson.JSONObject
import com.aliyun.svideo.common.utils.SharedPreferenceUtil
import com.cyvilor.cmrepast.extend.ImageSynthesisModule
import com.cyvilor.cmrepast.extend.MobShareModule
import com.cyvilor.cmsales.extend.CMMapModule
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.extend.WXMapComponent
import com.cyvilor.weex.extend.WXPickerComponent
import com.cyvilor.weex.extend.component.*
import com.cyvilor.weex.extend.module.*
import com.cyvilor.weex.weight.WeexWeb
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric sets up the application from the manifest for each test, so each test starts from a
 * freshly started app.
 */
@RunWith(RobolectricTestRunner::class)
class BaseApplicationTest {

    @Test
    fun startRegistersEveryModuleAndComponentUnderItsName() {
        // mapValues turns each KClass into a Java Class so the two maps can compare equal. Map
        // equality ignores order but not extra or missing entries.
        assertEquals(mapOf(
            "event" to WXEventModule::class, "LoanPlatformModule" to LoanPlatformModule::class,
            "BaseModule" to BaseModule::class, "CMWXProgressHUDModule" to CMWXProgressHUDModule::class,
            "CMWXNavigationModule" to CMWXNavigationModule::class, "VideoModule" to VideoModule::class,
            "BluetoothPrinterModule" to BluetoothPrinterModule::class, "PickerModule" to PickerModule::class,
            "BCServiceModule" to BCServiceModule::class, "DetectionFunctionModule" to DetectionFunctionModule::class,
            "TSCPrinter" to BleWXOperateEventModule::class, "TencentCloud" to TenCentCloudModule::class,
            "webview" to WeexWebViewModule::class, "navigator" to WeexNavigatorModule::class,
            "GDLocationServices" to GDLocationServicesModule::class, "messagePush" to PushModule::class,
            "Broadcast" to SpeakMoudle::class, "consoleDebug" to ConsoleDebugModule::class,
            "FileModule" to FileModule::class, "ImageSynthesis" to ImageSynthesisModule::class,
            "MobShareModule" to MobShareModule::class, "CMMapModule" to CMMapModule::class
        ).mapValues { it.value.java }, WXSDKEngine.getModuleClasses())
        assertTrue(WXSDKEngine.isGlobalModule("webview"))
        assertEquals(mapOf(
            "web" to WeexWeb::class, "map" to WXMapComponent::class, "DrapList" to WXDrapComponent::class,
            "UISlider" to WXSeekbarComponent::class, "datePicker" to WXDatePickerComponent::class,
            "picker" to WXPickerComponent::class, "marquee" to WXMarqueeComponent::class,
            "carouse" to WXCarouseComponent::class, "zxing" to WXZXingComponent::class
        ).mapValues { it.value.java }, WXSDKEngine.getComponentClasses())
    }

    @Test
    fun oneDeviceTokenPerInstallAndOneLocationFixPerStart() {
        val app = WXApplication.getInstance()
        val token = prefs("KEY_DEVICE_TOKE")
        // The token itself is the failure message. The pattern is a lowercase 8-4-4-4-12 hex UUID
        // such as 1b4e28ba-2fa1-11d2-883f-0c9a66a2f4b7, so uppercase hex fails.
        assertTrue(token, Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}").matches(token))
        // The same token must also sit in Weex storage, under a different key.
        assertEquals(token, stored("CMSLDeviceToken"))
        // the start's fix, asked without the location permission, fails: nothing is stored
        val replies = Replies().also { app.locationCallback = it }
        assertTrue(waitUntil { replies.values.isNotEmpty() })
        // A failed fix reaches the callback as the empty JSON object "{}".
        assertEquals(listOf("{}"), replies.values)
        assertEquals("", prefs(WXApplication.KEY_LATITUDE))
        // a second start, with the permission and a fix: the token stays, the fix is stored. Without cell or
        // wifi, AMap's network half may fail before the GPS fix comes; that start stores nothing, so start again
        bindLocationService()
        giveLocationFix()
        // Allows up to three more starts. Each one clears the old replies, reruns onCreate on the
        // same application, checks that the token is unchanged in both stores and waits for
        // exactly one reply. The loop stops at the first reply that isn't "{}"; if all three are
        // "{}", the coordinate checks below fail.
        for (start in 1..3) {
            replies.values.clear()
            app.onCreate()
            assertEquals(token, prefs("KEY_DEVICE_TOKE"))
            assertEquals(token, stored("CMSLDeviceToken"))
            // giveLocationFix is called on every poll, not just once before waiting.
            assertTrue(waitUntil { giveLocationFix(); replies.values.size == 1 })
            if (replies.last != "{}") break
        }
        val fix = JSONObject.parseObject(replies.last as String)
        assertEquals(fix.getString("latitude"), prefs(WXApplication.KEY_LATITUDE))
        assertEquals(fix.getString("longitude"), prefs(WXApplication.KEY_LONGITUDE))
        // Beyond matching the stored strings, the fix must lie within 0.01 degree of 31.2, 121.5.
        assertEquals(31.2, fix.getDouble("latitude"), 0.01)
        assertEquals(121.5, fix.getDouble("longitude"), 0.01)
    }

    /**
     * Reads a string from the same SharedPreferenceUtil store the app writes to.
     */
    private fun prefs(key: String) = SharedPreferenceUtil.getInstance().getString(key)

    /**
     * Returns whatever getItem's callback set by the time getItem returns. If the adapter answers
     * later, this gives null.
     */
    private fun stored(key: String): Any? {
        var value: Any? = null
        // Takes the "data" entry from the map the storage callback receives.
        WXSDKManager.getInstance().iwxStorageAdapter.getItem(key) { value = it["data"] }
        return value
    }
}
