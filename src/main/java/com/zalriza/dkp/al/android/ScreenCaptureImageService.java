/*
 * Runs as a foreground service that turns a screen-capture permission into a MediaProjection, and
 * is used from API 29 on. onStartCommand first puts the service in the foreground. It then reads
 * the result code and permission Intent sent by ScreenCaptureImageActivity, and 500 ms later
 * startProjection creates the projection and stores it in TransBoxApplication. A null start
 * Intent, or a failure while creating the projection, goes to stopCapture, which sets EasyBox to
 * SearchEnd and stops the service. startForegroundNotification holds layered fallbacks that
 * recreate the notification channel at a different importance when starting the foreground
 * notification throws.
 */
package com.zalriza.dkp.al.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zalriza.dkp.al.android.easybox.EasyBox;

import java.util.Objects;

public class ScreenCaptureImageService extends Service {

    /**
     * Both fields are filled from the start Intent. resultCode falls back to -1 when the "code"
     * extra is absent.
     */
    private int resultCode;
    private Intent resultData;
    private android.media.projection.MediaProjectionManager projectionManager;
    private android.media.projection.MediaProjection mediaProjection;

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called before anything else, because a service started with startForegroundService must
        // enter the foreground promptly, even when it is about to stop.
        startForegroundNotification();

        // A null Intent arrives when the system restarts the service after its process was killed.
        // With no permission data, the capture is ended.
        if (intent == null) {
            stopCapture();
            return START_NOT_STICKY;
        }
        resultCode = intent.getIntExtra("code", -1);

        resultData = (Intent) intent.getParcelableExtra("data");

        // 少し遅らせてから MediaProjection を取得する
        new android.os.Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                startProjection();
            }
        },500);
        // Returns the default Service result, under which the system may restart the service with
        // a null Intent. That Intent is handled by the branch above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startProjection() {
        try{
            // mediaProjectionの取得
            projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // requireNonNull turns a missing "data" extra into an exception. The catch then ends
            // the capture exactly as it does for any other failure here.
            mediaProjection = projectionManager.getMediaProjection(resultCode, Objects.requireNonNull(resultData));
            TransBoxApplication app = (TransBoxApplication)getApplicationContext();
            // The projection is only stored here. The service stays in the foreground afterwards
            // until stopCapture or onDestroy.
            app.setMediaProjection(mediaProjection);
        }
        catch(Exception ignored){
            // 取得できなかった場合は検索を終了してサービスを止める
            stopCapture();
        }
    }

    private void stopCapture(){
        TransBoxApplication app = (TransBoxApplication)getApplicationContext();
        // The EasyBox may be null. When it is present it is set to SearchEnd, the same state
        // ScreenCaptureImageActivity uses when the user cancels.
        EasyBox box = app.getEasyBox();

        if(box != null)
            box.setMode(EasyBox.Mode.SearchEnd);

        // Each stop is wrapped separately, so a failing stopForeground still lets stopSelf run.
        try{stopForeground(true);} catch(Exception ignored){}
        try{stopSelf();} catch(Exception ignored){}
    }

    // フォアグラウンドサービスとして通知を表示する
    private void startForegroundNotification() {

        // Every startForeground call below uses this one id, so each fallback replaces the same
        // notification rather than adding another.
        int mNotificationId = 76283412;

        // Only API 26 and above create a channel. API 25 matches neither branch, so no foreground
        // notification is started there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // >= Android 8(API 26)
            try{
                // Every attempt below reuses this channel id, so later createNotificationChannel
                // calls target the same channel rather than a second one. Badges and sound are
                // switched off each time.
                String chid = "TransBox_01_boxfinder";
                NotificationChannel channel = new NotificationChannel(
                        chid,"TransBox_channel_boxfinder",NotificationManager.IMPORTANCE_MIN
                );
                channel.setShowBadge(false);
                channel.setSound(null, null);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);

                startForeground(
                        mNotificationId,
                        new NotificationCompat.Builder(this, chid)
                                .setContentTitle(getResources().getString(R.string.NotificationMsg020))
                                .setSmallIcon(R.drawable.ic_notification)
                                .build()
                );
            }catch(RuntimeException e){
                // Clears any foreground state left by the failed start before the retries below.
                try {
                    stopForeground(true);
                } catch (Exception ignored) {
                }

                // 重要度 NONE で一度作成してから、元の重要度で作り直す
                try{
                    String chid = "TransBox_01_boxfinder";
                    NotificationChannel channel = new NotificationChannel(
                            chid,"TransBox_channel_boxfinder",NotificationManager.IMPORTANCE_NONE
                    );
                    channel.setShowBadge(false);
                    channel.setSound(null, null);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);

                    startForeground(
                            mNotificationId,
                            new NotificationCompat.Builder(this, chid)
                                    .setContentTitle(getResources().getString(R.string.NotificationMsg020))
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .build()
                    );
                    // Leaves the foreground between the two starts, so the notification that stays
                    // is the one started under the MIN channel.
                    stopForeground(true);

                    String chid2 = "TransBox_01_boxfinder";
                    NotificationChannel channel2 = new NotificationChannel(
                            chid2,"TransBox_channel_boxfinder",NotificationManager.IMPORTANCE_MIN
                    );
                    channel2.setShowBadge(false);
                    channel2.setSound(null, null);
                    NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager2.createNotificationChannel(channel2);

                    startForeground(
                            mNotificationId,
                            new NotificationCompat.Builder(this, chid2)
                                    .setContentTitle(getResources().getString(R.string.NotificationMsg020))
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .build()
                    );
                }catch(RuntimeException e1){
                    // Reached when the first fallback throws a RuntimeException. It makes a single
                    // start with the channel at IMPORTANCE_NONE and does not switch back to MIN.
                    try {stopForeground(true);} catch (Exception ignored) {}

                    String chid4 = "TransBox_01_boxfinder";
                    NotificationChannel channel4 = new NotificationChannel(
                            chid4,"TransBox_channel_boxfinder",NotificationManager.IMPORTANCE_NONE
                    );
                    channel4.setShowBadge(false);
                    channel4.setSound(null, null);

                    NotificationManager notificationManager4 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager4.createNotificationChannel(channel4);

                    startForeground(
                            mNotificationId,
                            new NotificationCompat.Builder(this, chid4)
                                    .setContentTitle(getResources().getString(R.string.NotificationMsg020))
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .build()
                    );
                }catch(Exception e1){
                    // Runtime exceptions are caught just above, so only checked exceptions from
                    // the first fallback reach here. It makes the same single IMPORTANCE_NONE
                    // start.
                    try {stopForeground(true);} catch (Exception ignored) {}

                    String chid6 = "TransBox_01_boxfinder";
                    NotificationChannel channel6 = new NotificationChannel(
                            chid6,"TransBox_channel_boxfinder",NotificationManager.IMPORTANCE_NONE
                    );
                    channel6.setShowBadge(false);
                    channel6.setSound(null, null);

                    NotificationManager notificationManager6 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager6.createNotificationChannel(channel6);

                    startForeground(
                            mNotificationId,
                            new NotificationCompat.Builder(this, chid6)
                                    .setContentTitle(getResources().getString(R.string.NotificationMsg020))
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .build()
                    );
                }
            }catch(Exception e){
                // Reached only for checked exceptions from the first attempt, since runtime ones
                // go to the earlier catch. It makes the same single IMPORTANCE_NONE start.
                try {
                    stopForeground(true);
                } catch (Exception ignored) {
                }

                String chid8 = "TransBox_01_boxfinder";
                NotificationChannel channel8 = new NotificationChannel(
                        chid8,"TransBox_channel_boxfinder",NotificationManager.IMPORTANCE_NONE
                );
                channel8.setShowBadge(false);
                channel8.setSound(null, null);

                NotificationManager notificationManager8 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager8.createNotificationChannel(channel8);

                startForeground(
                        mNotificationId,
                        new NotificationCompat.Builder(this, chid8)
                                .setContentTitle(getResources().getString(R.string.NotificationMsg020))
                                .setSmallIcon(R.drawable.ic_notification)
                                .build()
                );
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // < API 25
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // Below API 25 no channel is involved. The notification gets minimum priority, and
            // FLAG_NO_CLEAR keeps a clear-all from removing it.
            builder.setPriority(Notification.PRIORITY_MIN);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(mNotificationId, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the foreground on destruction and removes the notification. Failures are ignored.
        try {stopForeground(true);} catch (Exception ignored) {}
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
