package com.cyvilor.weex.socket

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.baidu.tts.client.SpeechSynthesizer
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.js
import com.cyvilor.cmrepast.waitUntil
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.socket.bean.WebSocketState
import com.taobao.weex.WXSDKManager
import com.cyvilor.weex.socket.bean.Action
import com.cyvilor.weex.socket.callback.ICallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pushserver.PushServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushSocketTest {
    private val server = PushServer.shared()

    @Test
    fun pushedOrderIsAckedCalledBackNotifiedAndSpokenOnce() {
        // The member info a logged-in page keeps in Weex storage is the AUTH body.
        WXSDKManager.getInstance().iwxStorageAdapter.setItem("SHILIAN_menber_info",
            """{"uid":"u7","suid":"13800000000","token_data":{"token":"t"}}""") {}
        val page = AppStart.launch().get()
        val auth = server.await("auth", null, 0, 10_000)!!
        assertEquals("u7", auth["body"].asJsonObject["uid"].asString)
        assertEquals("13800000000", auth["body"].asJsonObject["phone"].asString)
        assertEquals(2, auth["body"].asJsonObject["device_type"].asInt)
        waitUntil(20_000) { WXWebSocketManager.getInstance().socketState == WebSocketState.AUTH_SUCCESS }
        assertEquals(WebSocketState.AUTH_SUCCESS, WXWebSocketManager.getInstance().socketState)

        val socketReplies = Replies()
        val pushReplies = Replies()
        page.js("messagePush", "webSocketMessage", socketReplies)
        page.js("messagePush", "xingePushMessage", pushReplies)
        val order = mapOf<String, Any>("order_id" to "A1", "mold" to 0, "is_play" to false, "ways" to 3, "voice_msg" to "您有新的外卖订单")
        val from = server.received.size
        val seqId = server.push(listOf(order))
        val ack = server.await("message", seqId, from, 5_000)!!
        assertEquals("A1", ack["body"].asJsonObject["order_id"].asString)

        // The ding plays, then the page hears of it, a notification shows and the text is spoken.
        waitUntil(20_000) { SpeechSynthesizer.getInstance().spokenTexts.isNotEmpty() }
        assertEquals(1, socketReplies.values.size)
        assertEquals(1, pushReplies.values.size)
        val notifications = shadowOf(page.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("您有新的订单", notifications.last().extras.getString("android.title"))
        assertEquals("您有新的外卖订单", notifications.last().extras.getString("android.text"))
        assertEquals(listOf("您有新的外卖订单"), SpeechSynthesizer.getInstance().spokenTexts.filter { it == "您有新的外卖订单" })

        // The same order again is acked but not announced twice; a server ping is answered with its seqId.
        val again = server.push(listOf(order))
        server.await("message", again, from, 5_000)!!
        val ping = server.ping()
        server.await("ping", ping, from, 5_000)!!
        waitUntil(20_000) { socketReplies.values.size == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, SpeechSynthesizer.getInstance().spokenTexts.count { it == "您有新的外卖订单" })
        assertEquals(2, socketReplies.values.size)

        // Two messages in one push are each announced once; a mold 20 message without is_play is not announced
        val spoken = { SpeechSynthesizer.getInstance().spokenTexts }
        server.push(listOf(order + mapOf("order_id" to "A2", "voice_msg" to "二号"), order + mapOf("order_id" to "A3", "mold" to 20, "voice_msg" to "三号")))
        assertTrue(waitUntil(20_000) { "二号" in spoken() })
        assertFalse(waitUntil(3_000) { "三号" in spoken() || spoken().count { it == "二号" } > 1 })

        // Thirty seconds after AUTH the first heartbeat goes out.
        val beatsFrom = server.received.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        server.await("heartbeat", null, beatsFrom, 5_000)!!

        // Three silent timeouts drop the socket and a new one connects 15 s later; when that one drops, it reconnects too
        val manager = WXWebSocketManager.getInstance()
        server.silent = true
        manager.sendRequest(Action.SYNC, null, 100, object : ICallback {
            override fun onSuccess(data: Any?) {}
            override fun onFail(msg: String?) {}
        })
        assertTrue(waitUntil(10_000) { server.connections.isEmpty() })
        server.silent = false
        repeat(2) { drop ->
            val authFrom = server.received.size
            if (drop == 1) {
                server.connections.forEach { it.close() } // a reconnect is due at once, well before a heartbeat fails
                assertTrue(waitUntil(2_000) { manager.socketState == WebSocketState.CONNECTING })
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
            // the reconnect is posted from the timeout or socket thread, which may come after that idle
            assertTrue(waitUntil(10_000) { server.await("auth", null, authFrom, 0) != null })
            assertTrue(waitUntil(10_000) { manager.socketState == WebSocketState.AUTH_SUCCESS })
        }
    }
}
