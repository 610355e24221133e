/*
 * Robolectric tests of WeexPageActivity opened through openPage. They cover rendering and the
 * lifecycle values reported to a JS callback while a wake lock is held. They also cover skipping
 * permission prompts once the permissions are granted, scanner results that open WeexActivity, and
 * the handling of permission results 5 and 204. The remaining cases are back presses that depend
 * on the running task list and the web component's file chooser. Location and update downloads go
 * through the application object, and the update download goes through a process-wide URL handler
 * that one test installs.
 */
package com.cyvilor.weex.view

import android.Manifest
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.alibaba.fastjson.JSONObject
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.giveLocationFix
import com.cyvilor.cmrepast.idle
import com.cyvilor.cmrepast.js
import com.cyvilor.cmrepast.waitUntil
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.utils.WXConstants
import com.cyvilor.weex.weight.WeexWeb
import com.google.zxing.client.android.Intents
import com.google.zxing.integration.android.IntentIntegrator
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.taobao.weex.bridge.WXBridgeManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler

/** Opens a WeexPageActivity on url, as the navigator module does. */
fun openPage(url: String = "file://assets/index.js"): ActivityController<WeexPageActivity> =
    Robolectric.buildActivity(WeexPageActivity::class.java, Intent().setData(Uri.parse(url))).setup().also { idle() }

@RunWith(RobolectricTestRunner::class)
class WeexPageActivityTest {
    private val app get() = WXApplication.getInstance()

    @Test
    fun rendersItsUrlAndTellsJsWhenItResumesAndStops() {
        val controller = openPage()
        val page = controller.get()
        assertEquals("file://assets/index.js", page.mWXSDKInstance!!.bundleUrl)
        assertEquals(page.assets.open("index.js").reader().readText(), page.mWXSDKInstance!!.template)
        // Replies collects the values the page sends to the JS callback named
        // "activityJSCallback".
        val replies = Replies()
        page.js("event", "activityJSCallback", replies)
        // The wake lock is held once setup is done and must be released after the stop below.
        assertTrue(page.mWakeLock!!.isHeld)
        controller.pause().resume().pause().stop()
        assertFalse(page.mWakeLock!!.isHeld)
        controller.start().resume()
        // The test expects exactly three values, "0", "1" and "0", for the transitions made after
        // page.js was called.
        assertEquals(listOf("0", "1", "0"), replies.values)
    }

    @Test
    fun grantedPermissionsAreNotAskedAgainAndAScannedPageOpens() {
        // With storage and both location permissions already granted, opening the page must
        // request none.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val page = openPage().get()
        assertNull(shadowOf(page).lastRequestedPermission)
        IntentIntegrator(page).initiateScan()
        val request = shadowOf(page).nextStartedActivityForResult.intent
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "file://assets/index.js"))
        val next = shadowOf(page).nextStartedActivity
        assertEquals(WeexActivity::class.java.name, next.component!!.className)
        // Building the started intent into a real activity checks that the scanned url is what
        // gets rendered.
        val opened = Robolectric.buildActivity(WeexActivity::class.java, next).setup().get()
        assertEquals("file://assets/index.js", opened.mWXSDKInstance!!.bundleUrl)
    }

    @Test
    fun permissionResult5LocatesAgainAnd204DownloadsTheUpdate() {
        val page = openPage().get()
        val replies = Replies().also { app.locationCallback = it }
        // Kept so the test can check that result 5 replaces the location client with a new object.
        val startClient = app.aMapLocationClient
        giveLocationFix()
        page.onRequestPermissionsResult(5, arrayOf(Manifest.permission_group.LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNotSame(startClient, app.aMapLocationClient)
        // Keeps giving fixes to the new client until a reply mentions latitude, then expects 31.2
        // within 0.01 in the last reply.
        assertTrue(waitUntil { giveLocationFix(); replies.values.any { "latitude" in it.toString() } })
        assertEquals(31.2, JSONObject.parseObject(replies.last as String).getDouble("latitude"), 0.01)
        // the update url is served here, in the process; every other https url is refused
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                // Only the exact update url gets a connection; any other https url fails with an
                // IOException.
                override fun openConnection(u: URL) = if (u.toString() != WXConstants.DOWNLOAD_URL) throw IOException("offline")
                else object : HttpURLConnection(u) {
                    override fun connect() {}
                    override fun disconnect() {}
                    override fun usingProxy() = false
                    // The downloaded body is the three bytes "APK", which the test later expects
                    // in the saved file.
                    override fun getInputStream() = "APK".byteInputStream()
                }
            }
        }
        page.onRequestPermissionsResult(204, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // peek leaves the intent queued, so nextStartedActivity below still returns it.
        assertTrue(waitUntil { shadowOf(page).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        val install = shadowOf(page).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The update is saved as cmrepast.apk, and the install intent points at that file with the
        // APK mime type.
        assertEquals("cmrepast.apk", install.data!!.lastPathSegment)
        assertEquals("APK", File(install.data!!.path!!).readText())
    }

    @Test
    fun backAsksForASecondPressWhenItIsTheTasksOnlyActivity() {
        val page = openPage().get()
        // Replaces the running task list with one task based on this page's component, holding the
        // given number of activities.
        fun task(activities: Int) = shadowOf(page.getSystemService(ActivityManager::class.java)).setTasks(listOf(
            ActivityManager.RunningTaskInfo().apply { baseActivity = page.componentName; numActivities = activities }))
        task(1)
        page.onBackPressed()
        assertEquals("再按一次退出示例应用", ShadowToast.getTextOfLatestToast())
        // With one activity in the task, the first back press only shows the toast.
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
        val upper = openPage().get()
        task(2)
        upper.onBackPressed()
        // With two activities, back finishes at once and shows no toast, so the count stays at the
        // first page's one.
        assertTrue(upper.isFinishing)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun webComponentLoadsItsSrcAndItsFileChooserGetsThePickedFile() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val page = openPage().get()
        // Creates the component through the bridge as a page would, with src as its only
        // attribute.
        val web = WXBridgeManager.getInstance().createComponent(page.mWXSDKInstance, "web", null,
            mapOf("src" to "https://shop.example/form.html")) as WeexWeb
        val view = web.hostView
        assertEquals("https://shop.example/form.html", shadowOf(view).lastLoadedUrl)
        val chosen = mutableListOf<Array<Uri>?>()
        // The lambda is the ValueCallback; each call appends its Uri array, so single() later
        // requires exactly one answer.
        shadowOf(view).webChromeClient.onShowFileChooser(view, { chosen += it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = null
        })
        val request = shadowOf(page).nextStartedActivityForResult
        // The chooser starts the picker for a result with request code 258.
        assertEquals(258, request.requestCode)
        val picked = File(page.cacheDir, "picked.jpg").apply { writeText("jpg") }
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = picked.path })))
        // The picked media path must reach the web view's callback as a file Uri.
        assertEquals(listOf(Uri.fromFile(picked)), chosen.single()!!.toList())
    }
}
