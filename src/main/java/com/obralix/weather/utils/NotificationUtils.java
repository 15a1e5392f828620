package com.obralix.weather.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Asks the system whether this app may post notifications.
 */
public class NotificationUtils {
    private Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * False when the user turned notifications off for the app in the system settings.
     */
    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }
}
