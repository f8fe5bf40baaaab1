package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 10, job 2: SC005 unlocks with the PIN; wrong PINs are counted, the fifth deletes the config. */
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
}
