/*
 * Stand-in for Play services' GoogleApiAvailability (not served on Maven Central). This stand-in
 * has no Play services to repair: showErrorNotification posts a plain notification that names the
 * status code, and isGooglePlayServicesAvailable answers SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class GoogleApiAvailability {
    public static final int SUCCESS = 0;
    private static final String CHANNEL_ID = "google_play_services";
    private static final int NOTIFICATION_ID = 39789;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    public void showErrorNotification(Context context, int errorCode) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Google Play services", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL_ID);
        } else {
            b = new Notification.Builder(context);
        }
        b.setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle("Google Play services")
                .setContentText("Google Play services error " + errorCode)
                .setAutoCancel(true);
        nm.notify(NOTIFICATION_ID, b.build());
    }
}
