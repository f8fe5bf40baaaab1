package com.zalriza.dkp.al.android.common.pushcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.db.DBProvider;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.WorkerTestBase;
import com.zalriza.dkp.al.android.work.result.Work00HResult;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Polled notices: from the app's start the poll alarm is set; when it fires the check service asks the server
 * (/alarm/poll), stores each new event, shows its notice and sets the alarm again when it stops.
 */
public class PushCheckServiceTest extends WorkerTestBase {

    @Test
    public void aKeyRequestOnMyBoxIsShownAsANotice() throws Exception {
        User owner = newUser("01011112222", "Kim");
        Work00HWorkerParam box = new Work00HWorkerParam();
        box.title = "title";
        box.summary = "summary";
        box.body = "meet at noon";
        String code = new Work00HResult(ok(new Work00HWorker(app, handler, box))).getA();
        newUser("01033334444", "Lee");
        Work00SWorkerParam ask = new Work00SWorkerParam();
        ask.transBoxCode = code;
        ok(new Work00SWorker(app, handler, ask));
        switchTo(owner);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the app's start set no poll alarm", alarms.peekNextScheduledAlarm());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(PushCheckService.class.getName(), check.getComponent().getClassName());
        assertEquals("CHECK_INTERVAL_LONG", check.getStringExtra("CHECK_INTERVAL"));
        ServiceController<PushCheckService> poller = Robolectric.buildService(PushCheckService.class, check).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !shadowOf(poller.get()).isStoppedBySelf(); i++) { // runs on its own thread after 300 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        poller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no poll alarm after the poller stopped", alarms.peekNextScheduledAlarm());

        try (Cursor stored = app.getContentResolver().query(DBProvider.pushSelectUri, null, null, null, null)) {
            assertTrue("the event was not stored", stored.moveToNext());
        }
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(839280);
        assertNotNull("no notice was shown", notice);
        assertEquals(app.getString(R.string.str_fragment1_1159), shadowOf(notice).getContentTitle().toString());
        String message = shadowOf(notice).getContentText().toString();
        assertTrue(message, message.contains(code) && message.contains("Lee"));
    }

    @Test
    public void aStickyRestartWithNoIntentStillPollsAndStops() throws Exception {
        newUser("01011112222", "Kim");
        ServiceController<PushCheckService> poller = Robolectric.buildService(PushCheckService.class).create();
        poller.get().onStartCommand(null, 0, 1); // as the system restarts a sticky service
        for (int i = 0; i < 100 && !shadowOf(poller.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("the poller did not stop", shadowOf(poller.get()).isStoppedBySelf());
    }
}
