package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back up the account keys by e-mail (SC00Z, SC010) and restore them (SC012, SC011, SC005). */
@RunWith(RobolectricTestRunner.class)
public class KeyBackupTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void keysBackedUpByMailAreRestoredOnAnotherInstall() throws Exception {
        String firstProfile = flow.account("01011112222", "Kim").getConfigData().getKeyC();

        // SC00H's banners row opens SC00Z, which asks for the backup state
        SC00ZActivity state = flow.open(SC00ZActivity.class, flow.intent(SC00ZActivity.class));
        assertEquals(Activity.RESULT_OK, flow.work(state, 10047));
        flow.click(state, R.id.layout_0ah_button_verify);
        Intent toBackup = flow.startedForResult(state, SC010Activity.class, 9999);

        SC010Activity backup = flow.open(SC010Activity.class, toBackup);
        ((EditText) backup.findViewById(R.id.edit_text_0ai_email)).setText("kim@example.com");
        ((EditText) backup.findViewById(R.id.edit_text_0ai_email_confirm)).setText("kim@example.com");
        flow.click(backup, R.id.button_submit);
        flow.clickInDialog(backup, R.id.yesButton);
        assertEquals(Activity.RESULT_OK, flow.work(backup, 10048));
        flow.clickInDialog(backup, R.id.okButton);
        flow.untilFinishing(backup);
        assertEquals("kim@example.com", shadowOf(backup).getResultIntent().getStringExtra("RESULT_EXTRA_BACKUP_EMAIL"));
        String restoreKey = flow.fromServerLog("restore key is (\\S+) and");
        String code = flow.fromServerLog("your code is (\\d{6})");
        assertNotNull(restoreKey);

        // the app is installed afresh and signs up another account, then restores the first one's keys
        flow.app.releaseTransBox();
        flow.account("01033334444", "Lee");
        SC012Activity keyPair = flow.open(SC012Activity.class, flow.intent(SC012Activity.class));
        ((EditText) keyPair.findViewById(R.id.edit_text_0ak_key)).setText(restoreKey);
        flow.click(keyPair, R.id.button_submit);

        SC011Activity restore = flow.open(SC011Activity.class, flow.started(keyPair, SC011Activity.class));
        ((EditText) restore.findViewById(R.id.edit_text_0aj_key)).setText(code);
        flow.click(restore, R.id.button_submit);
        assertEquals(Activity.RESULT_OK, flow.work(restore, 10049));
        flow.clickInDialog(restore, R.id.okButton);

        // the restored keys are unlocked with the first account's PIN
        Intent unlock = flow.startedForResult(restore, SC005Activity.class, 9999);
        SC005Activity sc005 = flow.open(SC005Activity.class, unlock);
        PinPad.enter(flow, sc005, ScreenFlow.PIN, PinPad.SC005);
        flow.untilFinishing(sc005);
        flow.deliver(restore, unlock, sc005, 9999);
        assertEquals(Activity.RESULT_OK, flow.work(restore, 10050));
        flow.clickInDialog(restore, R.id.okButton);

        // set-up starts over, and this device now holds the first account
        flow.started(restore, SC001Activity.class);
        com.zalriza.dkp.al.android.core.TransBoxAl al = flow.app.initTransBoxAl();
        al.initConfigFile();
        al.loadConfig();
        assertEquals(firstProfile, al.getConfigData().getKeyC());
    }
}
