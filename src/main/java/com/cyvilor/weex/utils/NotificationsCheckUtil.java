package com.cyvilor.weex.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationsCheckUtil {

    /**
     * Whether the user lets the app post notifications.
     */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
