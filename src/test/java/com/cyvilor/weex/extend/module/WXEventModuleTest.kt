/*
 * Drives the JS methods of the "event" module through pages launched with AppStart, each with its
 * start-up permission request refused. Each test checks effects outside JS: values in
 * SharedPreferenceUtil, audio and connectivity state, intents recorded by Robolectric's shadow
 * activity, and static callbacks on WXApplication, WeexPageActivity and WXChoseImageActivity.
 * Others are dialogs and toasts, and files written under external storage. Methods that need
 * permissions are answered afterwards with answerPermissions, so their reply or started intent is
 * checked only after that answer. statusBarAndImages also runs an HttpServer on the loopback
 * address for the download paths and stops it in finally.
 */
package com.cyvilor.weex.extend.module

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.view.ViewGroup
import com.aliyun.svideo.common.utils.SharedPreferenceUtil
import com.baidu.tts.client.SpeechSynthesizer
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.answerPermissions
import com.cyvilor.cmrepast.await
import com.cyvilor.cmrepast.js
import com.cyvilor.cmrepast.waitUntil
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.base.WXAbstractWeexActivity
import com.cyvilor.weex.base.WXBaseActivity
import com.cyvilor.weex.view.WXCaptureActivity
import com.cyvilor.weex.view.WXChoseImageActivity
import com.cyvilor.weex.view.WeexActivity
import com.cyvilor.weex.view.WeexPageActivity
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** The "event" module, every JS method through a started page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WXEventModuleTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * ask gives each call a new Replies as its last argument and returns that callback's last
     * value, so it only suits methods that reply before js returns.
     */
    private fun WXAbstractWeexActivity.ask(method: String, vararg args: Any?) = Replies().also { js("event", method, *args, it) }.last

    /** A started page whose own start-up permission request the user has refused. */
    private fun launch(intent: Intent? = null) = AppStart.launch(intent).get().also { it.answerPermissions(false) }

    /**
     * started takes the next recorded intent off the shadow's queue, so each call checks a
     * different start. Because the return type is non-null, a missing intent fails here with an
     * exception instead of returning null.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun settingsDeviceAndPages() {
        val a = launch()
        // kMessageManage is stored, its volume applied (40 % of the music stream) and its speed kept as speech_rate
        val manage = """{"max_volume":"0","volume":"40","speed":"0.8"}"""
        // Gson().toJson(manage) turns the JSON text into a quoted JSON string, so value reaches
        // the module as a string that holds JSON, not as a nested object.
        a.js("event", "saveDataWithObject", """{"key":"kMessageManage","value":${Gson().toJson(manage)}}""")
        assertEquals(manage, a.ask("getValueForKey", "kMessageManage"))
        assertEquals("0.8", a.ask("getValueForKey", "speech_rate"))
        val audio = app.getSystemService(AudioManager::class.java)
        // With a music-stream maximum of 15, volume 40 gives 15 × 0.4 = 6. toInt truncates, and
        // the result must match the level the module set.
        assertEquals((audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.4).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        a.js("event", "saveDataWithObject", """{"key":"speech_rate","value":"0.6"}""")
        // Saving speech_rate on its own speaks a fixed sample sentence, and this checks that
        // sentence is the last one spoken.
        assertEquals("欢迎来到餐饮商家", SpeechSynthesizer.getInstance().spokenTexts.last())

        assertEquals("2.7.8", a.ask("getVersion"))
        assertEquals(Build.MANUFACTURER, a.ask("getManufacturer"))
        // No push token yet: the device token kept at start (BaseModule.getUUID)
        val token = a.ask("getPushToken") as String
        // This pattern only checks the length and the characters; the exact UUID layout is checked
        // in ModulesTest.
        assertTrue(token.matches(Regex("[0-9a-f-]{36}")))
        assertEquals(SharedPreferenceUtil.getInstance().getString("KEY_DEVICE_TOKE"), token)
        WXApplication.getInstance().mPushToken = "xg-token"
        assertEquals("xg-token", a.ask("getPushToken"))

        // Before any network info is set, the reply is the string "0"; once a connected Wi-Fi
        // network is active, it is "1".
        assertEquals("0", a.ask("isWifiConnected"))
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals("1", a.ask("isWifiConnected"))
        assertEquals("", a.ask("getPasteboardStrings"))
        a.js("event", "copyStringToPasteboard", "桌号 8")
        assertEquals("桌号 8", a.ask("getPasteboardStrings"))

        val keep = Replies()
        a.js("event", "activityJSCallback", keep)
        a.js("event", "softKeyBoardState", keep)
        // activityJSCallback keeps the callback statically on WXApplication, and softKeyBoardState
        // keeps it in the page's callback field. One Replies serves both, so identity checks prove
        // each was stored.
        assertSame(keep, WXApplication.activityJSCallback)
        assertSame(keep, a.callback)

        // Pages (the stack is process-wide): three more on top; drop the lower two, then the top one
        val count = a.ask("getPageSize") as Int
        val pages = List(3) { Robolectric.buildActivity(WXBaseActivity::class.java).setup().get() }
        assertEquals(count + 3, a.ask("getPageSize"))
        // With count = 1, the new pages sit at positions 1, 2 and 3. Removing 2 entries from
        // position 1 finishes the first two and leaves the top one.
        a.js("event", "deleteNavigatorTrackAtLocation", count, 2)
        assertEquals(listOf(true, true, false), pages.map { it.isFinishing })
        a.js("event", "popToAppointControllerForAcount", 1)
        assertTrue(pages[2].isFinishing && !a.isFinishing)
        // Once the three added pages are finishing, the size returns to its value at the start of
        // this part.
        assertEquals(count, a.ask("getPageSize"))
    }

    @Test
    fun opensScreensAndApps() {
        val a = launch()
        // A bundle URL opens a WeexActivity that renders it
        val page = File(app.filesDir, "page.js").apply { writeText("page") }
        // "file:" plus an absolute path makes a file URL. The recorded intent is then launched,
        // and its instance's template holds the file's text.
        a.js("event", "openURL", "file:" + page.path)
        a.started().let { assertEquals(WeexActivity::class.java.name, it.component!!.className); assertEquals("page", launch(it).mWXSDKInstance!!.template) }
        a.js("event", "openURL", "weixin://scan")
        // A URL that isn't a bundle is handed to the system as ACTION_VIEW, with the URL as its
        // data.
        a.started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("weixin://scan", it.dataString) }
        a.js("event", "openThirdApplication", "alipays://platformapi")
        a.started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("alipays://platformapi", it.dataString) }
        a.js("event", "call", "10086")
        // call uses ACTION_DIAL with a tel: URI, which opens a dialer without placing the call.
        a.started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:10086", it.dataString) }
        assertEquals("success", a.ask("jumpStartInterface"))
        // The settings screen opened is the app's own details page, named by its package in the
        // URI.
        a.started().let { assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action); assertEquals("package:com.cyvilor.cmrepast", it.dataString) }

        // No location permission: the callback is kept and the permission asked for (request 5, WeexPageActivity re-locates)
        val location = Replies()
        a.js("event", "getLocationWithType", "gcj02", location)
        assertSame(location, WXApplication.getInstance().locationCallback)
        shadowOf(a).lastRequestedPermission.let { assertEquals(5, it.requestCode); assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), it.requestedPermissions) }
        // Allowed: the next call asks no more and locates
        a.answerPermissions(true)
        a.js("event", "getLocationWithType", "gcj02", location)
        // With the permission granted, the second call starts no activity, so the queue is empty.
        assertNull(shadowOf(a).nextStartedActivity)

        // Granted up front, so scanQR opens WXCaptureActivity at once, without a request.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val scan = Replies()
        a.js("event", "scanQR", scan)
        a.started().let { assertEquals(WXCaptureActivity::class.java.name, it.component!!.className); assertEquals("将二维码放入框内，即可扫描", it.getStringExtra("PROMPT_MESSAGE")) }
        assertSame(scan, WeexPageActivity.scanCallback)

        // The image pickers: WXChoseImageActivity with its extras, the JS callback handed to it
        val images = Replies()
        // picker clears WXChoseImageActivity.callback before each call, so assertSame proves this
        // call set it. It returns the started intent so its extras can be read.
        fun picker(method: String, vararg args: Any?): Intent {
            WXChoseImageActivity.callback = null
            a.js("event", method, *args, images)
            assertSame(images, WXChoseImageActivity.callback)
            return a.started().also { assertEquals(WXChoseImageActivity::class.java.name, it.component!!.className) }
        }
        // extras reads way, num, edit and the crop ratio in that order; a missing key gives null.
        fun Intent.extras() = listOf("way", "num", "edit", "movableCropBoxCustomRatio").map { extras!!.get(it) }
        // num keeps the type it arrived with: a string from addphoto's argument and an Int from
        // the JSON number in options. photographWithParameter sends "1" instead of the options' 4.
        assertEquals(listOf(1, "3", null, null), picker("addphoto", "3").extras())
        assertEquals(listOf(2, null, null, null), picker("addImgs").extras())
        val options = """{"num":4,"edit":"1","movableCropBoxCustomRatio":"1:1"}"""
        assertEquals(listOf(1, 4, "1", "1:1"), picker("selectPhotoFromPhotoAlbum", options).extras())
        assertEquals(listOf(2, "1", "1", "1:1"), picker("photographWithParameter", options).extras())
    }

    @Test
    fun asksForPermissionsFirst() {
        val a = launch()
        // Refused for good: nothing opens, a toast names the permissions, a dialog points to the settings
        a.js("event", "addImgs", Replies())
        a.answerPermissions(false)
        assertNull(shadowOf(a).nextStartedActivity)
        // The toast lists each refused permission followed by a separator, including after the
        // last one, and then the refusal text.
        assertEquals("$CAMERA、$READ_EXTERNAL_STORAGE、$WRITE_EXTERNAL_STORAGE、,权限被拒绝", ShadowToast.getTextOfLatestToast())
        assertEquals("应用需要获取拍照和存储权限，请前往设置页面，开启改权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // Granted: the picker opens
        a.js("event", "addphoto", "2", Replies())
        a.answerPermissions(true)
        assertEquals(WXChoseImageActivity::class.java.name, a.started().component!!.className)
        // The scan asks for the camera, then opens the capture screen with the page's description
        shadowOf(app).denyPermissions(CAMERA)
        a.js("event", "scanTitleQR", """{"description":"扫描桌码"}""", Replies())
        a.answerPermissions(true)
        a.started().let { assertEquals(WXCaptureActivity::class.java.name, it.component!!.className); assertEquals("扫描桌码", it.getStringExtra("PROMPT_MESSAGE")) }
        // The Wi-Fi names need the location permission
        val result = ScanResult().apply { @Suppress("DEPRECATION") SSID = "shop-5G" }
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf(result))
        val wifi = Replies()
        a.js("event", "getWifiList", wifi)
        // Nothing has replied before the permission answer; after the grant, the reply is a JSON
        // array of the scanned SSIDs.
        assertEquals(listOf<Any?>(), wifi.values)
        a.answerPermissions(true)
        assertEquals(listOf("""["shop-5G"]"""), wifi.values)
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        // With ACCESS_COARSE_LOCATION already granted, getWifiList replies at once, so ask can
        // read the reply directly.
        assertEquals("""["shop-5G"]""", a.ask("getWifiList"))
    }

    @Test
    fun statusBarAndImages() {
        val a = launch()
        // The decor view's last child is taken as the status bar view whose background
        // statusBarColor sets.
        val bar = (a.window.decorView as ViewGroup).let { it.getChildAt(it.childCount - 1) }
        a.js("event", "statusBarColor", """{"type":"color","color":"#FF6A00"}""")
        assertEquals(Color.parseColor("#FF6A00"), (bar.background as ColorDrawable).color)
        // The gradient's colors come from startColor and endColor in that order; with isHorizontal
        // "0", the orientation checked is LEFT_RIGHT.
        a.js("event", "statusBarColor", """{"type":"gradation","startColor":"#FF0000","endColor":"#0000FF","isHorizontal":"0"}""")
        (bar.background as GradientDrawable).let {
            assertArrayEquals(intArrayOf(Color.RED, Color.BLUE), it.colors)
            assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, it.orientation)
        }

        // Photos go to DCIM/Camera/tmp.jpg: Base64 data directly, http urls and local files through Glide
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera") // none yet: it is made
        val saved = File(camera, "tmp.jpg")
        // png encodes a blank bitmap of the given size. The different sizes 4×3, 6×5 and 8×7 show
        // which save last wrote tmp.jpg.
        fun png(w: Int, h: Int) = ByteArrayOutputStream().also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // savedSize decodes the saved file and returns its width and height, or null when the file
        // is missing or can't be decoded.
        fun savedSize() = saved.takeIf { it.exists() }?.readBytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { it.width to it.height }
        a.js("event", "savePhotos", """["${Base64.encodeToString(png(4, 3), Base64.NO_WRAP)}"]""", Replies())
        assertEquals(4 to 3, savedSize())

        // Port 0 lets the system pick a free port, which is read back from server.address.port.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Each path replies 200 with the body's exact length, then writes the body and closes the
        // stream.
        for ((path, body) in listOf("/p.png" to png(6, 5), "/cmrepast.apk" to "APK".toByteArray())) server.createContext(path) {
            it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}"
            a.js("event", "savePhotos", """["$url/p.png"]""", Replies())
            // A saved URL doesn't reach the file by the time js returns, so waitUntil polls until
            // the file has the served size.
            waitUntil { savedSize() == 6 to 5 }
            assertEquals(6 to 5, savedSize())

            val local = File(app.cacheDir, "local.png").apply { writeBytes(png(8, 7)) }
            // downloadImageWithUrl also takes a local path and replies with code "0" once the copy
            // is saved; a path to a missing file gives code "1".
            assertEquals("""{"code":"0","message":"成功"}""", Replies().also { a.js("event", "downloadImageWithUrl", local.path, it) }.await().last)
            assertEquals(8 to 7, savedSize())
            assertEquals("""{"code":"1","message":"失败"}""", Replies().also { a.js("event", "downloadImageWithUrl", local.path + ".missing", it) }.await().last)
            saved.delete() // a file that can't be written: the failure reply
            saved.mkdir()
            assertEquals("""{"code":"1","message":"失败"}""", Replies().also { a.js("event", "downloadImageWithUrl", local.path, it) }.await().last)

            // updateApp downloads the package and hands it to the installer
            a.js("event", "updateApp", "$url/cmrepast.apk")
            var install: Intent? = null
            // The installer starts only after the download, so waitUntil polls the queue, taking
            // off each intent it reads.
            waitUntil { install = shadowOf(app).nextStartedActivity; install != null }
            assertEquals("application/vnd.android.package-archive", install!!.type)
            // The data URI points at the downloaded file, whose text must equal the served body.
            assertEquals("APK", File(Uri.parse(install!!.dataString).path!!).readText())
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges to finish.
            server.stop(0)
        }
    }
}
