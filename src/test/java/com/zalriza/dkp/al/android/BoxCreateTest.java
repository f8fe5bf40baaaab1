package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 11, job 2: a text box made in SC00A is sent and SC00D shows its code. */
@RunWith(RobolectricTestRunner.class)
public class BoxCreateTest {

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

    private String makeTextBox(int lockType, int request) throws Exception {
        return makeTextBox(flow, lockType, request);
    }

    /** Makes a text box "meet at noon" through SC00A and gives its code. */
    static String makeTextBox(ScreenFlow flow, int lockType, int request) throws Exception {
        flow.app.saveLastBoxLockType(lockType);
        // as FragmentBoxing's message button starts it
        Intent intent = flow.intent(SC00AActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_FROM_SC009", true);
        intent.putExtra("EncrytionType", "MESSAGES");
        SC00AActivity make = flow.open(SC00AActivity.class, intent);
        ((EditText) make.findViewById(R.id.sc009MessageBodyEditText)).setText("meet at noon");
        flow.click(make, R.id.sc009SendMessageButton);
        assertEquals(Activity.RESULT_OK, flow.work(make, request));

        Intent detail = flow.started(make, SC00DActivity.class);
        String code = detail.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        assertTrue(code, code.length() >= 24);
        return code;
    }

    @Test
    public void lockedTextBoxShowsItsCodeInTheDetail() throws Exception {
        String code = makeTextBox(2, 10011);
        Intent detail = flow.intent(SC00DActivity.class);
        detail.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        detail.putExtra("INTENT_EXTRA_KEY_FROM_SC009", true);
        SC00DActivity sc00d = flow.open(SC00DActivity.class, detail);
        assertEquals(Activity.RESULT_OK, flow.work(sc00d, 10018));
        String shown = ((TextView) sc00d.findViewById(R.id.sc00d_box_code_text)).getText().toString();
        assertEquals(code, shown);
    }

    @Test
    public void unlockedTierSendsAnUnlockedBox() throws Exception {
        String code = makeTextBox(1, 10012);
        assertTrue(code, code.contains("YHTD"));
    }
}
