/*
 * Robolectric tests that drive WeexActivity through launch intents whose data is a JSON object
 * string, with "WeexBundle" naming the page and "Ws" naming a reload socket. They check what the
 * activity renders and where it puts it, the boot page under filesDir, retries after render
 * failures counted in app.luncherCount, reloads pushed over a websocket, scanner results, and
 * permission results re-sent as local broadcasts. Files under filesDir, the application object and
 * the static WXEnvironment flags are shared state. Each test writes the files and sets the flags
 * it relies on before launching.
 */
package com.cyvilor.weex.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.idle
import com.cyvilor.cmrepast.waitUntil
import com.cyvilor.weex.R
import com.cyvilor.weex.WXApplication
import com.google.zxing.client.android.Intents
import com.google.zxing.integration.android.IntentIntegrator
import com.taobao.weex.WXEnvironment
import com.taobao.weex.WXSDKInstance
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pushserver.PushServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WeexActivityTest {
    /**
     * A getter rather than a stored value, so each read calls WXApplication.getInstance() afresh,
     * including after app.onCreate() runs again in the first test.
     */
    private val app get() = WXApplication.getInstance()

    /**
     * Serialises the map with org.json and puts the whole JSON text in as the intent's data Uri;
     * the scan test reads such data back with JSONObject(dataString).
     */
    private fun open(json: Map<String, String>) = Intent().setData(Uri.parse(JSONObject(json).toString()))

    @Test
    fun rendersTheLaunchUrlAndConnectsThePushSocket() {
        // Launching with no data falls back to the asset page, whose text must match the rendered
        // template exactly.
        val activity = AppStart.launch().get()
        val instance = activity.mWXSDKInstance!!
        assertEquals("file://assets/index.js", instance.bundleUrl)
        assertEquals(activity.assets.open("index.js").reader().readText(), instance.template)
        // The root component's view must be the first child of R.id.container, not merely
        // somewhere in the layout.
        assertSame(instance.rootComponent.hostView, activity.findViewById<ViewGroup>(R.id.container).getChildAt(0))
        assertTrue(waitUntil { PushServer.shared().connections.isNotEmpty() })
        // a downloaded boot page wins from the next start on
        val boot = File(app.filesDir, "patch/page/bootPage.js").apply { parentFile!!.mkdirs(); writeText("boot page") }
        // onCreate runs again only after the file exists, and the next launch is expected to
        // render it by its absolute path behind "file:".
        app.onCreate()
        val next = AppStart.launch().get().mWXSDKInstance!!
        assertEquals("file:" + boot.path, next.bundleUrl)
        assertEquals("boot page", next.template)
    }

    @Test
    fun rendersAgainAfterARenderExceptionUpTo100Times() {
        val late = File(app.filesDir, "late.js")
        val controller = Robolectric.buildActivity(WeexActivity::class.java, open(mapOf("WeexBundle" to "file:" + late.path))).create()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs main-looper tasks one at a time until the first failed render is counted or nothing
        // is left, so the count can be read before the bundle file appears.
        while (app.luncherCount == 0 && !looper.isIdle) looper.runOneTask()
        assertEquals(1, app.luncherCount)
        late.writeText("late page")
        // Moving the activity on to started and resumed, with the file now present, must render it
        // and reset luncherCount to 0.
        controller.start().resume().visible()
        assertEquals("late page", controller.get().mWXSDKInstance!!.template)
        assertEquals(0, app.luncherCount)
        // a bundle that never comes: 100 new renders, then a toast, and the count starts again
        val before = WXSDKInstance(app).instanceId.toInt()
        val failed = AppStart.launch(open(mapOf("WeexBundle" to "file:/missing.js"))).get()
        assertEquals(before + 101, failed.mWXSDKInstance!!.instanceId.toInt())
        assertEquals("页面加载失败", ShadowToast.getTextOfLatestToast())
        // Only one toast in the whole run, shown after the hundredth retry.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(0, app.luncherCount)
    }

    @Test
    fun hotReloadRendersAgainOrRendersTheSentBundle() {
        val opened = CountDownLatch(1)
        val started = CountDownLatch(1)
        // Port 0 lets the OS pick a free loopback port, which is read back through server.port for
        // the "Ws" url.
        val server = object : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
            override fun onOpen(conn: WebSocket, handshake: ClientHandshake) = opened.countDown()
            override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) {}
            override fun onMessage(conn: WebSocket, message: String) {}
            // conn is nullable because Java-WebSocket reports server-level errors with no
            // connection.
            override fun onError(conn: WebSocket?, ex: Exception) {}
            override fun onStart() = started.countDown()
        }
        server.start()
        // Waits for the server to listen before the activity tries to connect.
        assertTrue(started.await(5, TimeUnit.SECONDS))
        val page = File(app.filesDir, "page.js").apply { writeText("v1") }
        val other = File(app.filesDir, "other.js").apply { writeText("other") }
        val activity = AppStart.launch(open(mapOf("WeexBundle" to "file:" + page.path, "Ws" to "ws://127.0.0.1:" + server.port))).get()
        // Broadcasting before the activity's socket is open would reach nobody, so the test waits
        // on the open latch.
        assertTrue(opened.await(5, TimeUnit.SECONDS))
        page.writeText("v2")
        // WXReload carries no url, so the same file is read again and its new text "v2" must
        // appear.
        server.broadcast("""{"method":"WXReload"}""")
        assertTrue(waitUntil { activity.mWXSDKInstance!!.template == "v2" })
        // WXReloadBundle's params replace the bundle url as well as the template.
        server.broadcast(JSONObject(mapOf("method" to "WXReloadBundle", "params" to "file:" + other.path)).toString())
        assertTrue(waitUntil { activity.mWXSDKInstance!!.template == "other" })
        assertEquals("file:" + other.path, activity.mWXSDKInstance!!.bundleUrl)
        server.stop(1000)
    }

    /**
     * Plays a scanner app: takes the scan request the activity started for a result and answers it
     * with RESULT_OK and the code as the Intents.Scan.RESULT extra.
     */
    private fun scan(code: String): WeexActivity {
        val activity = AppStart.launch().get()
        IntentIntegrator(activity).initiateScan()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, code))
        return activity
    }

    @Test
    fun scannedDebugCodeSwitchesModeSetsDevtoolOrOpensThePage() {
        // a release build takes no debug switch from a scanned code
        scan("http://dev.example/?bundle=http%3A%2F%2Fdev.example%2Fmain.js&debug=true")
        scan("http://dev.example/?_wx_devtool=ws%3A%2F%2Fdev.example%2Fdebugger")
        // Both codes are scanned before FLAG_DEBUGGABLE is set, so neither static flag may change
        // yet.
        assertFalse(WXEnvironment.sDynamicMode || WXEnvironment.sDebugServerConnectable)
        // WXEnvironment fields are static, so values set by the scans below persist for the rest
        // of this test.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val dynamic = scan("http://dev.example/?bundle=http%3A%2F%2Fdev.example%2Fmain.js&debug=true")
        assertTrue(WXEnvironment.sDynamicMode)
        assertEquals("http://dev.example/main.js", WXEnvironment.sDynamicUrl)
        // A dynamic-mode code closes the scanning activity; the devtool code below leaves it open.
        assertTrue(dynamic.isFinishing)
        val devtool = scan("http://dev.example/?_wx_devtool=ws%3A%2F%2Fdev.example%2Fdebugger")
        assertEquals("ws://dev.example/debugger", WXEnvironment.sRemoteDebugProxyUrl)
        assertTrue(WXEnvironment.sDebugServerConnectable)
        assertFalse(devtool.isFinishing)
        // A plain url starts a new WeexActivity whose JSON data carries the url under
        // "WeexBundle".
        val page = shadowOf(scan("http://dev.example/page.js")).nextStartedActivity
        assertEquals(WeexActivity::class.java.name, page.component!!.className)
        assertEquals("http://dev.example/page.js", JSONObject(page.dataString!!).getString("WeexBundle"))
    }

    @Test
    fun permissionResultsAreBroadcast() {
        val activity = AppStart.launch().get()
        val request = shadowOf(activity).lastRequestedPermission
        // The launch itself asks for permissions, with request code 1.
        assertEquals(1, request.requestCode)
        val received = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received += intent }
        }, IntentFilter("requestPermission"))
        // it % 2 - 1 gives -1, 0, -1, 0 and so on, which is PERMISSION_DENIED and
        // PERMISSION_GRANTED alternating, so the broadcast must keep each result in place.
        val grants = IntArray(request.requestedPermissions.size) { it % 2 - 1 }
        activity.onRequestPermissionsResult(1, request.requestedPermissions, grants)
        // Runs pending main-looper work so that a broadcast posted there reaches the receiver
        // before the list is read; single() then requires exactly one.
        idle()
        val intent = received.single()
        assertEquals(1, intent.getIntExtra("REQUEST_PERMISSION_CODE", 0))
        assertArrayEquals(request.requestedPermissions, intent.getStringArrayExtra("permissions"))
        assertArrayEquals(grants, intent.getIntArrayExtra("grantResults"))
    }
}
