/*
 * Drives the DetectionFunctionModule from a launched page. Each step sets a device state, through
 * a system service or a Robolectric shadow, then calls a module method through the page's js
 * bridge and checks the one reply. All steps share one launched activity and one application, so a
 * state set earlier stays in place for later calls. Each check sets its state before asking,
 * because the reply reflects the state at the moment of the call.
 */
package com.cyvilor.weex.extend.module

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.media.AudioManager
import com.baidu.tts.client.SpeechSynthesizer
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.js
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** "DetectionFunctionModule": what the device offers, as the page asks for it. */
@RunWith(RobolectricTestRunner::class)
class DetectionFunctionModuleTest {
    @Test
    fun detections() {
        val app = RuntimeEnvironment.getApplication()
        val a = AppStart.launch().get()
        // ask makes a new Replies for every call and appends it as the last argument, where it
        // acts as the JS callback. It returns that callback's last value, so reading it right
        // after js returns means the reply is already there by then.
        fun ask(method: String, vararg args: Any?) = Replies().also { a.js("DetectionFunctionModule", method, *args, it) }.last

        assertEquals(true, ask("checkMonitorMuteCallBack"))
        val audio = app.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        // The expected value is a fraction of the music stream's maximum: with a maximum of 15,
        // volume 3 gives 3.0 / 15 = 0.2, compared as a Double.
        assertEquals(3.0 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), ask("getVolumeCallBack"))

        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // Both providers are off, so the answer is false. Turning on only the network provider in
        // the next step is enough to make it true.
        assertEquals(false, ask("isOpenLocationCallBack"))
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertEquals(true, ask("isOpenLocationCallBack"))

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        assertEquals(false, ask("isOpenBlueToothServiceCallBack"))
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        assertEquals(true, ask("isOpenBlueToothServiceCallBack"))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        assertEquals(false, ask("isOpenMessageNotificationServiceCallBack"))
        notifications.setNotificationsEnabled(true)
        assertEquals(true, ask("isOpenMessageNotificationServiceCallBack"))

        assertEquals(true, ask("playVoiceWithParam", """{"voice":"您有新的外卖订单"}"""))
        // What ends up last in spokenTexts is the text inside the JSON voice field, not the JSON
        // itself.
        assertEquals("您有新的外卖订单", SpeechSynthesizer.getInstance().spokenTexts.last())
    }
}
