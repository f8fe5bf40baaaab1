package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Text shared from another app goes into SC00A; a shared box code opens the unboxing tab. */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetTest {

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

    private Intent share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return send;
    }

    @Test
    public void sharedTextBecomesTheBoxText() throws Exception {
        Intent send = share("milk, eggs, bread");
        List<ResolveInfo> targets = flow.app.getPackageManager().queryIntentActivities(send, 0);
        assertEquals(SC00AActivity.class.getName(), targets.get(0).activityInfo.name);

        send.setClassName(flow.app, SC00AActivity.class.getName());
        SC00AActivity make = flow.open(SC00AActivity.class, send);
        assertEquals("milk, eggs, bread", ((EditText) make.findViewById(R.id.sc009MessageBodyEditText)).getText().toString());
    }

    @Test
    public void sharedBoxCodeOpensTheUnboxingTab() throws Exception {
        String code = BoxCreateTest.makeTextBox(flow, 1, 10012);
        Intent send = share(code);
        send.setClassName(flow.app, SC00AActivity.class.getName());
        SC00AActivity make = flow.open(SC00AActivity.class, send);
        Intent main = flow.started(make, SC009Activity.class);
        assertEquals(2, main.getIntExtra("SetItem", 0));
        assertEquals(code, main.getStringExtra("sharedCode"));
        assertTrue(make.isFinishing());
    }
}
