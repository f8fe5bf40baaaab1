package com.zalriza.dkp.al.android.common.audioplayer;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The player's notification: removes it when the player is released.
 */
public class CuNotificationPlayerService {

    static final int NOTIFICATION_ID = 100;

    private Context context;

    public CuNotificationPlayerService(Context context) {
        this.context = context;
    }

    public void cancelNotification() {
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(NOTIFICATION_ID);
    }

    public void destroy() {
        cancelNotification();
        context = null;
    }
}
