package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalriza.dkp.al.android.secure.ShaCrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen SC00H, its rows and the PIN change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
        flow.account("01012345678", "Kim");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private SC00HActivity openSettings() throws Exception {
        // as SC009's settings button starts it
        SC00HActivity settings = flow.open(SC00HActivity.class, flow.intent(SC00HActivity.class));
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10026));
        return settings;
    }

    private Intent row(SC00HActivity settings, int rowId, Class<? extends Activity> next) throws Exception {
        flow.click(settings, rowId);
        return flow.started(settings, next);
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        SC00HActivity settings = openSettings();

        row(settings, R.id.id_sc00h_sc00i_layout, SC00IActivity.class);
        assertEquals(0, row(settings, R.id.id_sc00h_clear_pic_layout, SC008Activity.class).getIntExtra("SetItem", -1));
        assertEquals(1, row(settings, R.id.id_sc00h_clear_file_layout, SC008Activity.class).getIntExtra("SetItem", -1));
        assertEquals(2, row(settings, R.id.id_sc00h_clear_mic_layout, SC008Activity.class).getIntExtra("SetItem", -1));
        row(settings, R.id.id_sc00h_box_layout, SC00KActivity.class);
        row(settings, R.id.id_sc00h_private_layout, SC00MActivity.class);
        assertNotNull(row(settings, R.id.id_sc00h_usage_check_layout, SC00NActivity.class)
                .getStringExtra("INTENT_EXTRA_KEY_Work00VResult"));
        row(settings, R.id.id_sc00h_safe_backup_layout, SC00OActivity.class);
        row(settings, R.id.id_sc00h_usage_banners_layout, SC00ZActivity.class);
        row(settings, R.id.id_sc00h_sc029_layout, SC029Activity.class);
        row(settings, R.id.id_sc00h_sc00p_layout, SC00PActivity.class);
    }

    @Test
    public void thePinLockToggleTurnsTheLockOnAndOff() throws Exception {
        SC00HActivity settings = openSettings();
        boolean before = flow.app.isPinLockOn();

        flow.click(settings, R.id.id_sc00h_main_toggle_button);
        assertEquals(!before, flow.app.isPinLockOn());
        flow.click(settings, R.id.id_sc00h_main_toggle_button);
        assertEquals(before, flow.app.isPinLockOn());
    }

    @Test
    public void pushAndChatAlarmTogglesGoThroughTheServer() throws Exception {
        // a push key that the server has not seen yet
        com.zalriza.dkp.al.android.common.push.FCMMessaging.saveClientKey(flow.app, "token-1");
        SC00HActivity settings = openSettings();
        android.view.View push = settings.findViewById(R.id.id_sc00h_push_toggle_button);

        // an unconfirmed key is registered first, whichever way the toggle goes
        flow.click(settings, R.id.id_sc00h_push_toggle_button);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10040));
        assertEquals("on", push.getTag());
        assertTrue(flow.app.isReceivePush());
        flow.click(settings, R.id.id_sc00h_push_toggle_button);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10041)); // paused
        assertEquals("off", push.getTag());
        assertEquals(false, flow.app.isReceivePush());
        flow.click(settings, R.id.id_sc00h_push_toggle_button);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10042)); // resumed
        assertEquals("on", push.getTag());

        android.view.View alarm = settings.findViewById(R.id.id_sc00h_push_alarm_toggle_button);
        assertEquals("on", alarm.getTag());
        flow.click(settings, R.id.id_sc00h_push_alarm_toggle_button);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10074));
        assertEquals("off", alarm.getTag());
        assertEquals(false, flow.app.isReceivePushChat());
    }

    @Test
    public void changingThePinAsksTheOldOneThenTheNewOneTwice() throws Exception {
        SC00HActivity settings = openSettings();
        flow.click(settings, R.id.id_sc00h_clause_layout);

        Intent unlock = flow.startedForResult(settings, SC005Activity.class, 9999);
        SC005Activity sc005 = flow.open(SC005Activity.class, unlock);
        PinPad.enter(flow, sc005, ScreenFlow.PIN, PinPad.SC005);
        flow.untilFinishing(sc005);
        assertEquals(Activity.RESULT_OK, shadowOf(sc005).getResultCode());
        flow.deliver(settings, unlock, sc005, 9999);

        Intent newPin = flow.startedForResult(settings, SC004Activity.class, 9998);
        assertEquals(2, newPin.getIntExtra("KEY_REQUEST_TYPE", 0));
        SC004Activity sc004 = flow.open(SC004Activity.class, newPin);
        PinPad.enter(flow, sc004, "654321", PinPad.SC004);
        PinPad.enter(flow, sc004, "654321", PinPad.SC004);
        flow.untilFinishing(sc004);
        assertEquals(Activity.RESULT_OK, shadowOf(sc004).getResultCode());

        // the key pair is now locked with the new PIN
        flow.app.getTransBoxAl().loadPkiConfig(ShaCrypt.sha256Hex("654321"));
        assertTrue(flow.app.getTransBoxAl().getPki() != null);
    }
}
