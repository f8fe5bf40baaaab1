/*
 * Keeps the EasyBox overlay helper alive inside a sticky, unbound service and shows or hides its
 * menu as the application reports start and stop. On API 26 and up onStartCommand goes straight to
 * startEasyBox. Below that, startFe broadcasts kind=startfe and waits for the .shortcutservice.fe
 * broadcast, which ShortCutMenuServiceFe sends; feReceiver then calls startEasyBox. startEasyBox
 * registers an application listener, puts the service in the foreground, creates one EasyBox
 * shared through the application and broadcasts kind=killfe, and onDestroy undoes these steps.
 * Static helpers read or write preference flags and start, stop or probe the service from any
 * Context.
 */
package com.zalriza.dkp.al.android.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.easybox.EasyBox;

public final class ShortCutMenuService extends Service {
	/**
	 * Preference key in the TRANSBOXACCESSIBILITYSERVICE file; the onStopped callback reads it to
	 * decide whether the menu may reappear.
	 */
	private static String visibleKey = "KEY_VISIBLE_FLAG";
	private TransBoxApplication app;
	/**
	 * Kept so that a repeat call of startEasyBox, or onDestroy, can remove the current listener
	 * instead of stacking another one.
	 */
	private TransBoxApplication.Listener appListener;
	/**
	 * Registered only by startFe and removed at the start of startEasyBox, so each startFe
	 * handshake triggers one startEasyBox; any failure inside is swallowed.
	 */
	BroadcastReceiver feReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				startEasyBox();
			} catch (Exception e) {

			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Created lazily in startEasyBox and also handed to the application, so restart and
	 * TransBoxAccessibilityService reach it through app.getEasyBox().
	 */
	private EasyBox easyBox;
	@Override
	public void onDestroy() {
		// appListener is assigned only after app is set, so app is non-null here.
		if (appListener != null) {
			try {
				app.removeListener(appListener);
			} catch (Exception e) {

			}
		}
		if (easyBox != null) {
			try {
				// Clearing both the field and the application's copy makes the next startEasyBox
				// build a fresh EasyBox.
				easyBox = null;
				app.setEasyBox(null);
			} catch (Exception e) {

			}
		}
		// Throws when feReceiver was never registered or startEasyBox already removed it; the
		// exception is ignored.
		try {
			unregisterReceiver(feReceiver);
		} catch (Exception e) {

		}
		try {
			stopForeground(true);
		} catch (Exception e) {

		}
		try {
			Intent intent = new Intent();
			intent.setAction("com.zalriza.dkp.al.android.receiver.transboxreceiver");
			intent.putExtra("kind", "killfe");
			sendBroadcast(intent);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// On 26+ startEasyBox must reach startForeground soon, because restart launches the
			// service with startForegroundService there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startEasyBox();
			} else {
				startFe();
			}
		} catch (Exception e) {

		}
		// START_STICKY has the system recreate the service after it is killed, which runs
		// onStartCommand and this branch again.
		return START_STICKY;
	}

	private void startFe() {
		try {
			// Drops any registration left by an earlier startFe, so only the filter below is
			// active.
			unregisterReceiver(feReceiver);
		} catch (Exception e) {

		}
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zalriza.dkp.al.android.shortcutservice.fe");
			registerReceiver(feReceiver, filter);
		} catch (Exception e) {

		}
		// The reply to this kind=startfe request arrives as the .shortcutservice.fe action, which
		// ShortCutMenuServiceFe sends after its startForeground.
		final Intent intent = new Intent();
		intent.setAction("com.zalriza.dkp.al.android.receiver.transboxreceiver");
		intent.putExtra("kind", "startfe");
		sendBroadcast(intent);
	}

	private void startEasyBox() {
		try {
			// The cast requires the application object to be a TransBoxApplication; if it fails,
			// the whole listener block is skipped.
			app = (TransBoxApplication) this.getApplicationContext();
			// Replacing the previous listener keeps exactly one registered across sticky restarts
			// and repeated fe broadcasts.
			if (appListener != null) {
				app.removeListener(appListener);
			}
			appListener = new TransBoxApplication.Listener() {

				@Override
				public void onStarted() {
					// app.getActive() and the easyBox field are read when the runnable runs, 600
					// ms after onStarted, not when the callback fired.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								if (app.getActive()) {
									if (easyBox != null) {
										// turnOn runs only when the menu is disabled; hideMenu
										// runs in both cases.
										if (easyBox.isMenuDisabled()) {
											easyBox.turnOn();
										}
									}
									if (easyBox != null) {
										easyBox.hideMenu();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 600);
				}

				@Override
				public void onStopped() {
					// The visible flag defaults to true, so the menu comes back after a stop
					// unless setVisible(false) was stored.
					if (ShortCutMenuService.isVisible(app)) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									if (!app.getActive()) {
										if (easyBox != null) {
											// The menu is hidden only when auto mode is on, the
											// accessibility service is on and
											// TransBoxApplication.amFlag is false; if any of these
											// fails, it is shown with showMenu(true, false).
											if (easyBox.isAutoMode()
													&& easyBox
															.isAccessibilityServiceOn()
													&& !TransBoxApplication.amFlag) {
												easyBox.hideMenu();
											} else {
												easyBox.showMenu(true, false);
											}
										}
									}
								} catch (Exception e) {

								}
							}
						}, 600);
					}
				}

			};
			app.addListener(appListener);
		} catch (Exception e) {

		}
		// Removing feReceiver here makes the fe handshake one-shot; when this runs from
		// onStartCommand on API 26+, nothing is registered and the exception is ignored.
		try {
			unregisterReceiver(feReceiver);
		} catch (Exception e) {

		}
		try {
			// Dropping the current foreground state first lets the startForeground calls below
			// repost the notification under the same id, 62812912.
			stopForeground(true);
		} catch (Exception e) {

		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					// First attempt: a minimum-importance channel with no badge and no sound,
					// shared by every attempt below through the id TransBox_01_easybox.
					NotificationChannel channel = new NotificationChannel(
							"TransBox_01_easybox",
							"TransBox_channel_easybox",
							NotificationManager.IMPORTANCE_MIN);
					channel.setShowBadge(false);
					channel.setSound(null, null);
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
							.createNotificationChannel(channel);
					startForeground(
							62812912,
							new NotificationCompat.Builder(this,
									"TransBox_01_easybox")
									.setContentTitle(
											getResources().getString(
													R.string.easy_box))
									.setSmallIcon(R.drawable.myicon).build());
				} catch (RuntimeException e) {
					// Retry with a silent channel first, then switch back to the minimum importance
					try {
						stopForeground(true);
					} catch (Exception e1) {

					}
					try {
						NotificationChannel channel = new NotificationChannel(
								"TransBox_01_easybox",
								"TransBox_channel_easybox",
								NotificationManager.IMPORTANCE_NONE);
						channel.setShowBadge(false);
						channel.setSound(null, null);
						((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
								.createNotificationChannel(channel);
						startForeground(
								62812912,
								new NotificationCompat.Builder(this,
										"TransBox_01_easybox")
										.setContentTitle(
												getResources().getString(
														R.string.easy_box))
										.setSmallIcon(R.drawable.myicon).build());
						// This fallback brings the service to the foreground on an IMPORTANCE_NONE
						// channel first, then redoes it with IMPORTANCE_MIN. If the second
						// step throws, the catch below retries with IMPORTANCE_NONE only.
						stopForeground(true);
						channel = new NotificationChannel(
								"TransBox_01_easybox",
								"TransBox_channel_easybox",
								NotificationManager.IMPORTANCE_MIN);
						channel.setShowBadge(false);
						channel.setSound(null, null);
						((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
								.createNotificationChannel(channel);
						startForeground(
								62812912,
								new NotificationCompat.Builder(this,
										"TransBox_01_easybox")
										.setContentTitle(
												getResources().getString(
														R.string.easy_box))
										.setSmallIcon(R.drawable.myicon).build());
					} catch (RuntimeException e1) {
						// Reached when either the NONE or the MIN attempt above threw; the service
						// ends on a NONE channel, or without foreground state if this attempt also
						// fails.
						try {
							stopForeground(true);
						} catch (Exception e2) {

						}
						try {
							NotificationChannel channel = new NotificationChannel(
									"TransBox_01_easybox",
									"TransBox_channel_easybox",
									NotificationManager.IMPORTANCE_NONE);
							channel.setShowBadge(false);
							channel.setSound(null, null);
							((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
									.createNotificationChannel(channel);
							startForeground(
									62812912,
									new NotificationCompat.Builder(this,
											"TransBox_01_easybox")
											.setContentTitle(
													getResources().getString(
															R.string.easy_box))
											.setSmallIcon(R.drawable.myicon)
											.build());
						} catch (RuntimeException e2) {
							e2.printStackTrace();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					} catch (Exception e1) {
						try {
							stopForeground(true);
						} catch (Exception e2) {

						}
						try {
							NotificationChannel channel = new NotificationChannel(
									"TransBox_01_easybox",
									"TransBox_channel_easybox",
									NotificationManager.IMPORTANCE_NONE);
							channel.setShowBadge(false);
							channel.setSound(null, null);
							((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
									.createNotificationChannel(channel);
							startForeground(
									62812912,
									new NotificationCompat.Builder(this,
											"TransBox_01_easybox")
											.setContentTitle(
													getResources().getString(
															R.string.easy_box))
											.setSmallIcon(R.drawable.myicon)
											.build());
						} catch (RuntimeException e2) {
							e2.printStackTrace();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} catch (Exception e) {
					// Nothing inside this handler is caught here; a failure falls through to the
					// outer handler, which only prints it.
					try {
						stopForeground(true);
					} catch (Exception e1) {

					}
					NotificationChannel channel = new NotificationChannel(
							"TransBox_01_easybox",
							"TransBox_channel_easybox",
							NotificationManager.IMPORTANCE_NONE);
					channel.setShowBadge(false);
					channel.setSound(null, null);
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
							.createNotificationChannel(channel);
					startForeground(
							62812912,
							new NotificationCompat.Builder(this,
									"TransBox_01_easybox")
									.setContentTitle(
											getResources().getString(
													R.string.easy_box))
									.setSmallIcon(R.drawable.myicon).build());
				}
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
				// API 25 runs without a foreground notification
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						this);
				// Runs only below API 25. API 25 itself matches neither condition, so there this
				// method calls startForeground nowhere, and the notification has no channel and no
				// content.
				builder.setPriority(Notification.PRIORITY_MIN);
				Notification notification = builder.build();
				notification.flags |= Notification.FLAG_NO_CLEAR;
				startForeground(62812912, notification);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Created once; sticky restarts and repeated fe broadcasts reuse the same EasyBox and
			// only re-register the listener.
			if (easyBox == null) {
				easyBox = new EasyBox(app);
				app.setEasyBox(easyBox);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Sent even when earlier steps failed, because each step catches its own errors.
			Intent intent = new Intent();
			intent.setAction("com.zalriza.dkp.al.android.receiver.transboxreceiver");
			intent.putExtra("kind", "killfe");
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same preference file holds TransBoxAccessibilityService's block flag; an absent key
	 * counts as visible.
	 */
	public final static boolean isVisible(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("TRANSBOXACCESSIBILITYSERVICE",
						MODE_PRIVATE);
		return sharedPreferences.getBoolean(visibleKey, true);
	}

	public final static void setVisible(Context context, boolean visible) {
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("TRANSBOXACCESSIBILITYSERVICE",
							MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(visibleKey, visible);
			// commit writes to storage before it returns; its boolean result is ignored.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only ever writes false: a stored true for KEY_TurnOff in the EASYBOX file is reset to false,
	 * while an absent or false key is left untouched.
	 */
	public final static void turnOffEasyBox(Context context) {
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("EASYBOX",
							MODE_PRIVATE);
			if (sharedPreferences == null) {
				return;
			}
			if (sharedPreferences
					.getBoolean("KEY_TurnOff", false)) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("KEY_TurnOff", false);
				editor.commit();

			}
		} catch (Exception e) {

		}
	}

	public final static boolean isRunning(Context context) {
		Boolean running = Boolean.FALSE;
		try {
			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE removes the cap on returned entries; matching is by the fully
			// qualified class name, so ShortCutMenuServiceFe does not count, and any exception
			// leaves the result false.
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if (ShortCutMenuService.class.getName().equals(
						service.service.getClassName())) {
					running = Boolean.TRUE;
					break;
				}
			}
		} catch (Exception e) {

		}
		return running;
	}

	public final static void restart(final Context context) {
		boolean canShow = true;
		// Below API 23 a missing overlay permission is ignored; from 23 on it ends the call before
		// anything else runs.
		if (!Utility.canDrawOverlay(context)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				canShow = false;
			}
		}
		if (!canShow) {
			return;
		}
		try {
			TransBoxApplication app = (TransBoxApplication) context
					.getApplicationContext();
			// unlockShow runs even when the service is already running; a missing EasyBox throws
			// and is ignored.
			EasyBox easyBox = app.getEasyBox();
			easyBox.unlockShow();
		} catch (Exception e) {

		}
		if (isRunning(context)) {
			return;
		}
		final Intent intent = new Intent(context, ShortCutMenuService.class);
		try {
			context.stopService(intent);
		} catch (Exception e) {
		}
		final int sdkVersion = Build.VERSION.SDK_INT;
		try {
			if (sdkVersion >= Build.VERSION_CODES.O) {
				// startForegroundService obliges the service to call startForeground shortly;
				// onStartCommand does this through startEasyBox on API 26+.
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} catch (Exception e) {
		}
	}

	public final static boolean stopShortCutService(final Context context) {
		try {
			// Returns whether a running instance was stopped, and false on any exception;
			// onDestroy then does the teardown.
			return context.stopService(new Intent(context,
					ShortCutMenuService.class));
		} catch (Exception e) {

		}
		return false;
	}
}
