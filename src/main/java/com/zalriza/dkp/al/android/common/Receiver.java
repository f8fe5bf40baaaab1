package com.zalriza.dkp.al.android.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC00YActivity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.pushcheck.PushCheckService;

/**
 * Receiver of the notices and of the notice poller's alarm (action
 * com.zalriza.dkp.al.android.common.receiver), the twin of x/co/Receiver.
 * RECEIVER_TYPE PUSH_NOTICE shows RECEIVER_TITLE and MESSAGE as a notification; CHECK_PUSH_NOTICE
 * with RECEIVER_KIND REGISTER_ALARM or UNREGISTER_ALARM sets or cancels the poll alarm; the alarm
 * itself arrives without a RECEIVER_TYPE and starts PushCheckService.
 */
public class Receiver extends BroadcastReceiver {

    /** The action of every broadcast this receiver takes, the alarm's included. */
    private static final String ACTION = "com.zalriza.dkp.al.android.common.receiver";

    /**
     * Time between two polls. CHECK_INTERVAL_LONG (PushCheckService's initial value) is the only
     * CHECK_INTERVAL value the code sends, so every value means this interval.
     */
    private static final long CHECK_INTERVAL_LONG_MILLIS = AlarmManager.INTERVAL_HOUR;

    /** Context object. */
    private Context context = null;

    /** Utility object. */
    private Utility utility = null;

    /** Store Receiver type. */
    private String receiverType = null;

    /** Badge Count. */
    private int badgeCount = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
        this.utility = new Utility(this.context);
        try {
            this.receiverType = this.utility.nullToEmpty(intent.getStringExtra("RECEIVER_TYPE"));
            if(this.receiverType.equals("PUSH_NOTICE")) {
                // A tap opens the notice list through SC00Y, which checks the sign-in and the PIN
                // lock first.
                Intent intentForActivity = new Intent(this.context, SC00YActivity.class);
                intentForActivity.putExtra("INTENT_EXTRA_KEY_GO_ACTIVITY", "GO_SC00CActivity");
                final PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intentForActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                show(intent.getStringExtra("RECEIVER_TITLE"), intent.getStringExtra("MESSAGE"), pendingIntent);
            }
            else if(this.receiverType.equals("CHECK_PUSH_NOTICE")) {
                AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
                String receiverKind = intent.getStringExtra("RECEIVER_KIND");
                if("REGISTER_ALARM".equals(receiverKind)) {
                    // The alarm's intent is the one PushCheckService looks up with FLAG_NO_CREATE;
                    // the interval extra does not change which PendingIntent it is.
                    Intent alarmIntent = new Intent(ACTION);
                    alarmIntent.putExtra("CHECK_INTERVAL", intent.getStringExtra("CHECK_INTERVAL"));
                    PendingIntent alarm = PendingIntent.getBroadcast(this.context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CHECK_INTERVAL_LONG_MILLIS, alarm);
                }
                else if("UNREGISTER_ALARM".equals(receiverKind)) {
                    PendingIntent alarm = PendingIntent.getBroadcast(this.context, 0, new Intent(ACTION), PendingIntent.FLAG_NO_CREATE);
                    if(alarm != null) {
                        // Cancelling the PendingIntent too lets the service's onDestroy register
                        // the next alarm.
                        alarmManager.cancel(alarm);
                        alarm.cancel();
                    }
                }
            }
            else {
                // The poll alarm went off.
                Intent check = new Intent(this.context, PushCheckService.class);
                check.putExtra("CHECK_INTERVAL", intent.getStringExtra("CHECK_INTERVAL"));
                this.context.startService(check);
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Posts the notice under the id and channel ChatFirebaseMessagingService uses for the same
     * notices, then counts the badge and shows the box list's alarm bell.
     */
    private void show(final String title, final String contentText, final PendingIntent pendingIntent) {
        try {
            NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("TransBox_01", "TransBox_channel", NotificationManager.IMPORTANCE_HIGH));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "TransBox_01");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setTicker(title + "\n" + contentText);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(title);
            try {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    builder.setContentText(Html.fromHtml(contentText));
                }
                else {
                    builder.setContentText(Html.fromHtml(contentText, Html.FROM_HTML_MODE_LEGACY));
                }
            }
            catch(Exception e) {
            }
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            manager.notify(839280, builder.build());
        }
        catch(Exception e) {
        }
        updateBadgeCount();
        sendAlarmBellBroadcast();
    }

    /**
     * Updates the Badge Count.
     */
    private void updateBadgeCount() {
        try {
            this.badgeCount = TransBoxApplication.prefs.getInt("BADGE_COUNT", 0)+1;
            TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", this.badgeCount).commit();
            Intent intent2 = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent2.putExtra("badge_count_package_name", "com.zalriza.dkp.al.android");
            intent2.putExtra("badge_count_class_name", "com.zalriza.dkp.al.android.SC030Activity");
            intent2.putExtra("badge_count", this.badgeCount);
            this.context.sendBroadcast(intent2);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Tells the box list to show its alarm bell.
     */
    private void sendAlarmBellBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
        intent.setPackage(this.context.getPackageName());
        intent.putExtra("Type", "ALARMBELL_APPEAR");
        this.context.sendBroadcast(intent);
    }
}
