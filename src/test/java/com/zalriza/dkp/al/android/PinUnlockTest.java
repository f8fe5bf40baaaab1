package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalriza.dkp.al.android.secure.ShaCrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SC005 unlocks with the PIN; wrong PINs are counted, the fifth deletes the config. */
@RunWith(RobolectricTestRunner.class)
public class PinUnlockTest {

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

    // as SC000/SC001 start it at the end of the start-up chain (request 9996)
    private SC005Activity openUnlock() throws Exception {
        return flow.open(SC005Activity.class, flow.intent(SC005Activity.class)
                .putExtra("INTENT_EXTRA_KEY_IS_START_SC001_WHEN_CANCEL", true));
    }

    @Test
    public void theRightPinUnlocksAndGoesOnToTheMainScreen() throws Exception {
        SC005Activity unlock = openUnlock();
        PinPad.enter(flow, unlock, ScreenFlow.PIN, PinPad.SC005);

        assertEquals(Activity.RESULT_OK, flow.work(unlock, 10046));
        // the chat is not set up yet, so the main screen follows
        flow.started(unlock, SC009Activity.class);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void withThePinLockOnReturningToTheAppAsksForThePin() throws Exception {
        flow.app.enablePinLock();
        // the home key closed every screen; the launcher opens SC000 again
        SC000Activity start = flow.open(SC000Activity.class, flow.intent(SC000Activity.class));
        android.content.Intent lock = flow.started(start, SC005Activity.class);
        assertTrue(lock.getBooleanExtra("INTENT_EXTRA_KEY_NEED_PINLOCK", false));

        SC005Activity unlock = flow.open(SC005Activity.class, lock);
        PinPad.enter(flow, unlock, ScreenFlow.PIN, PinPad.SC005);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void wrongPinsAreCountedAndTheFifthDeletesTheConfig() throws Exception {
        SC005Activity unlock = openUnlock();
        for (int i = 1; i <= 4; i++) {
            PinPad.enter(flow, unlock, "000000", PinPad.SC005);
            assertTrue(((TextView) unlock.findViewById(R.id.textViewAuthTitle)).getText().toString()
                    .endsWith("(" + i + "/5)"));
        }
        assertTrue(flow.app.getTransBoxAl().getConfigFile().exists());

        PinPad.enter(flow, unlock, "000000", PinPad.SC005);
        assertFalse(flow.app.getTransBoxAl().getConfigFile().exists());
        flow.clickInDialog(unlock, R.id.okButton);
        assertTrue(unlock.isFinishing());
    }

    /** The count of wrong PINs goes on in a new SC005 after leaving it; the right PIN starts it again. */
    @Test
    public void wrongPinsAreCountedAcrossReopeningUntilTheRightPin() throws Exception {
        SC005Activity unlock = openUnlock();
        PinPad.enter(flow, unlock, "000000", PinPad.SC005);
        PinPad.enter(flow, unlock, ScreenFlow.PIN, PinPad.SC005);
        for (int i = 1; i <= 4; i++) {
            if (i % 2 == 1) unlock = openUnlock(); // left and opened again after each two
            PinPad.enter(flow, unlock, "000000", PinPad.SC005);
            assertTrue(((TextView) unlock.findViewById(R.id.textViewAuthTitle)).getText().toString()
                    .endsWith("(" + i + "/5)"));
        }
        PinPad.enter(flow, openUnlock(), "000000", PinPad.SC005);
        assertFalse(flow.app.getTransBoxAl().getConfigFile().exists());
    }

    /** From the app's start every key of the PIN lock has room on the default screen; a PIN with 5, 8 and 9 is tapped. */
    @Test
    public void fromTheAppsStartEveryPinKeyHasRoomAndThePinIsTapped() throws Exception {
        flow.app.getTransBoxAl().loadPkiConfig(ShaCrypt.sha256Hex(ScreenFlow.PIN));
        flow.app.getTransBoxAl().savePkiConfig(ShaCrypt.sha256Hex("589589")); // as SC004 saves a changed PIN
        flow.app.enablePinLock();
        TransBoxApplication.prefs.edit().putBoolean("ISINITIALIZEDONE", true).commit(); // as SC001 left it
        SC030Activity sc030 = flow.open(SC030Activity.class,
                flow.app.getPackageManager().getLaunchIntentForPackage(flow.app.getPackageName()));
        SC000Activity sc000 = flow.open(SC000Activity.class, flow.started(sc030, SC000Activity.class));
        SC005Activity unlock = Robolectric.buildActivity(SC005Activity.class, flow.started(sc000, SC005Activity.class))
                .setup().visible().get();
        View screen = unlock.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels, height = screen.getResources().getDisplayMetrics().heightPixels;
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        int[] at = new int[2];
        for (int id : PinPad.SC005) {
            View key = unlock.findViewById(id);
            key.getLocationInWindow(at);
            assertTrue("key " + ((TextView) key).getText() + " is " + key.getHeight() + " px high at " + at[1],
                    key.getHeight() >= key.getMinimumHeight() && at[1] + key.getHeight() <= height);
        }
        for (char digit : "589589".toCharArray()) {
            View key = unlock.findViewById(PinPad.SC005[digit - '0']);
            key.getLocationInWindow(at);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                screen.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                        at[0] + key.getWidth() / 2, at[1] + key.getHeight() / 2, 0));
            }
            flow.settle(unlock);
        }
        assertTrue(unlock.isFinishing());
    }
}
