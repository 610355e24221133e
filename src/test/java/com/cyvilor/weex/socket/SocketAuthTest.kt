/*
 * Drives the app's push socket against the shared PushServer. With no member info stored, the
 * client connects but must answer no ping and ack no pushed order. An auth body saved through the
 * page's saveDataWithObject call under kWebSocketAuth must then be sent on the next connection,
 * with the device's ANDROID_ID as imei. Closing the server side forces that reconnect.
 */
package com.cyvilor.weex.socket

import android.provider.Settings
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.js
import com.cyvilor.cmrepast.waitUntil
import com.cyvilor.weex.socket.bean.WebSocketState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pushserver.PushServer

@RunWith(RobolectricTestRunner::class)
class SocketAuthTest {
    private val server = PushServer.shared()

    @Test
    fun nothingButAuthGoesOutBeforeAuthAndSavedAuthIsUsedOnReconnect() {
        val app = RuntimeEnvironment.getApplication()
        // Set before launch, so the reconnect's auth body reports it as imei, as checked further
        // down.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // No member info yet: the socket connects but does not authenticate.
        val page = AppStart.launch().get()
        waitUntil(20_000) { server.connections.isNotEmpty() && WXWebSocketManager.getInstance().socketState == WebSocketState.CONNECT_SUCCESS }
        assertEquals(WebSocketState.CONNECT_SUCCESS, WXWebSocketManager.getInstance().socketState)

        // Until AUTH succeeds, a server ping and a pushed order are neither answered nor acked.
        val ping = server.ping()
        val push = server.push(listOf(mapOf("order_id" to "B1", "mold" to 1, "ways" to 3, "voice_msg" to "x")))
        // Starting from index 0 scans everything received; a null after the timeout means no reply
        // with that seqId arrived.
        assertNull(server.await("ping", ping, 0, 1_000))
        assertNull(server.await("message", push, 0, 500))

        // A login saves the auth body; the next connection authenticates with it, with this device's id.
        page.js("event", "saveDataWithObject",
            """{"key":"kWebSocketAuth","value":"{\"body\":{\"uid\":\"u9\",\"phone\":\"13900000000\",\"device_type\":2}}"}""")
        // Dropping every server connection forces a new connection, where the saved body is
        // expected to be used.
        server.connections.forEach { it.close() }
        waitUntil(20_000) { server.received.any { it["action"].asString == "auth" } }
        // Index 0 is safe here because, as checked above, nothing was answered before AUTH.
        val auth = server.await("auth", null, 0, 1_000)!!["body"].asJsonObject
        assertEquals("u9", auth["uid"].asString)
        assertEquals("a1b2c3d4", auth["imei"].asString)
        waitUntil(20_000) { WXWebSocketManager.getInstance().socketState == WebSocketState.AUTH_SUCCESS }
        assertEquals(WebSocketState.AUTH_SUCCESS, WXWebSocketManager.getInstance().socketState)
    }
}
