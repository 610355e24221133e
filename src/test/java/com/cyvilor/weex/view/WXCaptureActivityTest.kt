/*
 * Checks the scanQR round trip. The page starts WXCaptureActivity for CODE_SCAN, a decoded code
 * comes back as ScanResultBean("1", text), and closing with the back button replies
 * ScanResultBean("0", ""). The page clears its static scanCallback once it has replied. decoded()
 * and field() use reflection to reach non-public parts of the capture screen.
 */
package com.cyvilor.weex.view

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.view.View
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.js
import com.cyvilor.weex.R
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.bean.ScanResultBean
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** As zxing does when the camera decodes text: hands it to the capture manager's returnResult. */
fun decoded(captureManager: Any, text: String) {
    // isAccessible lets the test call returnResult even though it is not public.
    CaptureManager::class.java.getDeclaredMethod("returnResult", BarcodeResult::class.java).apply { isAccessible = true }
        .invoke(captureManager, BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
}

/**
 * getDeclaredField looks only in the object's own class, not in its superclasses.
 */
fun field(owner: Any, name: String): Any? = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

@RunWith(RobolectricTestRunner::class)
class WXCaptureActivityTest {

    @Test
    fun scanOpensTheCaptureScreenAndItsCodeReachesTheScanCallback() {
        // Granting these permissions lets the capture screen open without a permission prompt.
        shadowOf(WXApplication.getInstance()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val page = openPage().get()
        val replies = Replies()
        page.js("event", "scanQR", replies)
        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals(WeexPageActivity.CODE_SCAN, request.requestCode)
        assertEquals(WXCaptureActivity::class.java.name, request.intent.component!!.className)
        // The capture screen is built from the exact intent the page started, so its extras match.
        val capture = Robolectric.buildActivity(WXCaptureActivity::class.java, request.intent).setup().get()
        // Reads the activity's "capture" field, which holds the CaptureManager.
        decoded(field(capture, "capture")!!, "T-001")
        // Hands the capture screen's result back to the page's onActivityResult.
        shadowOf(page).receiveResult(request.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        assertEquals(listOf(ScanResultBean("1", "T-001")), replies.values)
        // closed without a code
        page.js("event", "scanQR", replies)
        val again = shadowOf(page).nextStartedActivityForResult
        val closed = Robolectric.buildActivity(WXCaptureActivity::class.java, again.intent).setup().get()
        // The back button finishes the screen without a code.
        closed.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(closed.isFinishing)
        shadowOf(page).receiveResult(again.intent, shadowOf(closed).resultCode, shadowOf(closed).resultIntent)
        assertEquals(ScanResultBean("0", ""), replies.last)
        // The callback is cleared after the reply, so a later result cannot reach it.
        assertNull(WeexPageActivity.scanCallback)
    }
}
