package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A code typed in the unboxing tab opens SC00D, and SC00E shows the decrypted text. */
@RunWith(RobolectricTestRunner.class)
public class OpenBoxTest {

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

    @Test
    public void typedCodeOpensTheDetailAndTheViewerShowsTheText() throws Exception {
        String code = BoxCreateTest.makeTextBox(flow, 1, 10012);

        SC009Activity main = flow.open(SC009Activity.class, flow.intent(SC009Activity.class));
        // FragmentUnboxing's submit hands the typed text to openShare
        main.openShare(code);
        assertEquals(Activity.RESULT_OK, flow.work(main, 10018));
        Intent detail = flow.started(main, SC00DActivity.class);
        assertEquals(code, detail.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));

        // SC00D's owner action opens SC00E with the code
        Intent open = flow.intent(SC00EActivity.class);
        open.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        SC00EActivity viewer = flow.open(SC00EActivity.class, open);
        assertEquals(Activity.RESULT_OK, flow.work(viewer, 10013));
        assertEquals("meet at noon", ((TextView) viewer.findViewById(R.id.tv_body_text)).getText().toString());
    }
}
