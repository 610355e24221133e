/*
 * Checks under Robolectric that a broadcast to WXNotifyClickBroadcastReceiver with a
 * notificationId and a json extra cancels just that notification and starts WeexActivity in a new
 * task.
 */
package com.cyvilor.weex.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import com.cyvilor.cmrepast.idle
import com.cyvilor.weex.view.WeexActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXNotifyClickBroadcastReceiverTest {

    @Test
    fun clickClearsThatNotificationAndBringsTheAppUp() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(NotificationManager::class.java)
        // A channel must exist before the builder below can post to "orders".
        manager.createNotificationChannel(NotificationChannel("orders", "orders", NotificationManager.IMPORTANCE_HIGH))
        // Two notifications are posted so the test can show that only id 7 is cancelled and id 8
        // stays.
        for (id in listOf(7, 8)) manager.notify(id, Notification.Builder(app, "orders").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        app.sendBroadcast(Intent(app, WXNotifyClickBroadcastReceiver::class.java)
            .putExtra("notificationId", 7).putExtra("json", """{"order_id":"A1"}"""))
        // Runs the main looper so the queued broadcast reaches onReceive before anything is
        // checked.
        idle()
        assertNull(shadowOf(manager).getNotification(7))
        assertNotNull(shadowOf(manager).getNotification(8))
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(WeexActivity::class.java.name, launch.component!!.className)
        // Only the NEW_TASK bit is compared because the launch may carry other flags as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
