/*
 * Checks that the message settings saved from JS under kMessageManage set the music volume, how
 * often each kind of order is spoken, and whether new orders are spoken at all. announce() pushes
 * one message through MessageController and lets the main looper run ten seconds of fake time
 * before spoken() counts the synthesizer's exact matches.
 */
package com.cyvilor.weex.utils.speak

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.Looper
import com.baidu.tts.client.SpeechSynthesizer
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.js
import com.cyvilor.weex.socket.bean.MessageBean
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessageControllerTest {

    /**
     * The ten idle seconds let queued sounds and speech finish before anything is counted.
     */
    private fun announce(orderId: String, mold: Int, voice: String) {
        val data = Gson().fromJson("""{"order_id":"$orderId","mold":$mold,"ways":3,"voice_msg":"$voice"}""", MessageBean.MessageData::class.java)
        MessageController.getInstance().broadcastMessage(listOf(data))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    private fun spoken(voice: String) = SpeechSynthesizer.getInstance().spokenTexts.count { it == voice }

    @Test
    fun savedMessageSettingsSetRepeatCountsVolumeAndTheNewOrderSwitch() {
        val page = AppStart.launch().get()
        // The value is itself a JSON string nested inside the saved object.
        fun save(notice: String) = page.js("event", "saveDataWithObject", Gson().toJson(mapOf("key" to "kMessageManage", "value" to
            """{"new_order_num":"2","success_order_num":"0","refund_order_num":"3","new_order_notice":"$notice","volume":"40","max_volume":"0","speed":"0.5"}""")))
        save("1")
        val audio = page.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A volume of "40" sets the stream to 40% of its maximum, truncated; a maximum of 15 would
        // give 6.
        assertEquals((audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.4).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        announce("N1", 0, "新订单")      // new orders: twice
        announce("P1", 4, "收款成功")    // payments: "0" still plays once
        announce("R1", 9, "退款申请")    // refunds: three times
        announce("O1", 7, "其他消息")    // other molds: once
        // The counts follow new_order_num 2, success_order_num 0 (still played once),
        // refund_order_num 3, and once for the other mold.
        assertEquals(listOf(2, 1, 3, 1), listOf("新订单", "收款成功", "退款申请", "其他消息").map(::spoken))

        // With the new-order notice off, each order still shows its notification but is not spoken.
        save("0")
        val notifications = shadowOf(page.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Each voice also serves as the order id, so each call is a new order.
        for (voice in listOf("静音订单一", "静音订单二")) {
            announce(voice, 0, voice)
            assertEquals(0, spoken(voice))
            assertEquals(voice, notifications.allNotifications.last().extras.getString("android.text"))
        }
    }
}
