package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.zalriza.dkp.al.android.work.result.Work004Result;
import com.zalriza.dkp.al.android.work.result.Work005Result;
import com.zalriza.dkp.al.android.x.X000Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SC000ActivityTest {

    private SC000Activity startSc000() {
        SC000Activity activity = Robolectric.buildActivity(SC000Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    // the status report of Work004, letters as SC000 reads them
    private static Intent statusReport(boolean update, boolean question, boolean langChoice, boolean pinCheck, boolean join) throws Exception {
        Work004Result report = new Work004Result();
        report.data = new JSONObject()
                .put("a", update).put("b", question).put("c", false).put("h", "")
                .put("d", langChoice).put("e", false).put("f", pinCheck).put("g", false).put("i", join);
        report.setSuccess();
        return new Intent().putExtra("KEY_STRING_RESULT", report.toJson());
    }

    private static Intent workDone() throws Exception {
        Work005Result result = new Work005Result();
        result.data = new JSONObject();
        result.setSuccess();
        return new Intent().putExtra("KEY_STRING_RESULT", result.toJson());
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void pcMobileModeGoesToTheLoginForX001() {
        ((TransBoxApplication) RuntimeEnvironment.getApplication()).savePcMobile(true);

        Intent next = shadowOf(startSc000()).getNextStartedActivity();

        assertEquals(X000Activity.class.getName(), className(next));
        assertEquals("com.zalriza.dkp.al.android.x.X001Activity", next.getStringExtra("GOTOWHERE_KEY"));
        assertEquals("SC000Activity", next.getStringExtra("WHERE_CALL"));
    }

    @Test
    public void setUpAppRunsTheInitChainStepByStep() throws Exception {
        TransBoxApplication.prefs.edit().putBoolean("ISINITIALIZEDONE", true).commit();
        SC000Activity sc000 = startSc000();
        ShadowActivity shadow = shadowOf(sc000);

        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        assertEquals(TransBoxWorkActivity.class.getName(), className(work.intent));
        assertEquals(10001, work.requestCode);
        assertEquals(10001, work.intent.getIntExtra("KEY_REQ_ID", 0));

        // the report asks for the language choice and the PIN: SC002 first
        shadow.receiveResult(work.intent, Activity.RESULT_OK, statusReport(false, false, true, true, false));
        ShadowActivity.IntentForResult step = shadow.getNextStartedActivityForResult();
        assertEquals(SC002Activity.class.getName(), className(step.intent));
        assertEquals(9999, step.requestCode);

        // SC002 done: then the PIN screen
        shadow.receiveResult(step.intent, Activity.RESULT_OK, new Intent());
        step = shadow.getNextStartedActivityForResult();
        assertEquals(SC004Activity.class.getName(), className(step.intent));
        assertEquals(1, step.intent.getIntExtra("KEY_REQUEST_TYPE", 0));

        // nothing left and no key yet: the PIN unlock, which goes on by itself
        shadow.receiveResult(step.intent, Activity.RESULT_OK, new Intent());
        step = shadow.getNextStartedActivityForResult();
        assertEquals(SC005Activity.class.getName(), className(step.intent));
        assertTrue(step.intent.getBooleanExtra("INTENT_EXTRA_KEY_IS_START_SC001_WHEN_CANCEL", false));
        assertTrue(((TransBoxApplication) RuntimeEnvironment.getApplication()).isRegisterCompleteStored());
        assertFalse(sc000.isFinishing());
    }

    @Test
    public void theUnlockResultComesBackAndTheChainGoesOnToTheMainScreen() throws Exception {
        TransBoxApplication.prefs.edit().putBoolean("ISINITIALIZEDONE", true).commit();
        SC000Activity sc000 = startSc000();
        ShadowActivity shadow = shadowOf(sc000);
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(work.intent, Activity.RESULT_OK, statusReport(false, false, false, false, false));
        ShadowActivity.IntentForResult unlock = shadow.getNextStartedActivityForResult();
        assertEquals(9996, unlock.requestCode);
        assertFalse("SC000 must wait for the unlock's answer", sc000.isFinishing());

        // the unlock opened the key pair (the account's, made by the set-up workers)
        ScreenFlow flow = new ScreenFlow();
        try {
            flow.account("01012345678", "Kim");
            shadow.receiveResult(unlock.intent, Activity.RESULT_OK, new Intent());
            assertEquals(SC009Activity.class.getName(), className(flow.started(sc000, SC009Activity.class)));
            assertTrue(sc000.isFinishing());
        } finally {
            flow.stop();
        }
    }

    @Test
    public void declinedQuestionThenUpdateThenJoiningOpensTheVerificationWithoutSkip() throws Exception {
        TransBoxApplication.prefs.edit().putBoolean("ISINITIALIZEDONE", true).commit();
        SC000Activity sc000 = startSc000();
        ShadowActivity shadow = shadowOf(sc000);
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();

        shadow.receiveResult(work.intent, Activity.RESULT_OK, statusReport(true, true, false, false, true));
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.findViewById(R.id.noButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ShadowActivity.IntentForResult update = shadow.getNextStartedActivityForResult();
        assertEquals(TransBoxWorkActivity.class.getName(), className(update.intent));
        assertEquals(10002, update.requestCode);

        shadow.receiveResult(update.intent, Activity.RESULT_OK, workDone());
        Dialog joinPopup = ShadowDialog.getLatestDialog();
        assertTrue(joinPopup.isShowing());
        joinPopup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult join = shadow.getNextStartedActivityForResult();
        assertEquals(SC003Activity.class.getName(), className(join.intent));
        assertEquals(9998, join.requestCode);
        assertFalse(join.intent.getBooleanExtra("SHOW_SKIP", true));
    }
}
