/*
 * Runs a foreground service that posts a minimal, channel-less, non-clearable notification under
 * id 62812912. It then broadcasts the .shortcutservice.fe action that ShortCutMenuService's
 * feReceiver waits for before calling startEasyBox.
 */
package com.zalriza.dkp.al.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

public class ShortCutMenuServiceFe extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		try {
			stopForeground(true);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		startFeForeground();
		return START_STICKY;
	}

	private void startFeForeground() {
		try {
			// Clears earlier foreground state, so each sticky restart reposts the notification.
			stopForeground(true);
		} catch (Exception e) {

		}
		try {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
			notificationBuilder.setPriority(Notification.PRIORITY_MIN);
			Notification notification = notificationBuilder.build();
			notification.flags |= Notification.FLAG_NO_CLEAR;
			startForeground(62812912, notification);
		} catch (Exception e) {

		}
		// The broadcast goes out even when startForeground failed.
		final Intent intent = new Intent();
		intent.setAction("com.zalriza.dkp.al.android.shortcutservice.fe");
		sendBroadcast(intent);
	}
}
