package com.cyvilor.weex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * Click on an order notification (MessageController.showNotification): clears that notification
 * and brings the app's page to the front. The order's "json" already went to JS when the message
 * arrived, so it is not sent again here.
 */
public class WXNotifyClickBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", 0);
        NotificationManagerCompat.from(context).cancel(notificationId);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // A running app is brought to the front rather than started again.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
