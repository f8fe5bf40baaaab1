package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalriza.dkp.al.android.common.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** SC029 verifies the phone number for chat; the countdown survives leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
        flow.account("01012345678", "Kim");
        flow.app.saveIsVeri("N");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void theCodeSentBeforeLeavingTheAppStillVerifiesTheNumber() throws Exception {
        // as SC009 starts it for the chat (request 2001)
        Intent forChat = flow.intent(SC029Activity.class).putExtra("ISCFORHAT", true);
        ActivityController<SC029Activity> first = Robolectric.buildActivity(SC029Activity.class, forChat).setup();
        SC029Activity sc029 = first.get();
        ((EditText) sc029.findViewById(R.id.PhoneAuthActivity_ET_2)).setText("01087654321");
        flow.click(sc029, R.id.PhoneAuthActivity_BT_1);
        flow.clickInDialog(sc029, R.id.core_dialog_yes_button);
        assertEquals(Activity.RESULT_OK, flow.work(sc029, 10067));
        String code = flow.sms();

        // the user leaves the app; the pending code and its countdown are kept
        first.pause().stop().destroy();
        assertEquals("PENDING", TransBoxApplication.prefs.getString(Constant.smsAuthStatusKey, ""));

        SC029Activity again = flow.open(SC029Activity.class, forChat);
        assertEquals(View.VISIBLE, again.findViewById(R.id.PhoneAuthActivity_ET_5).getVisibility());
        ((EditText) again.findViewById(R.id.PhoneAuthActivity_ET_5)).setText(code);
        flow.click(again, R.id.PhoneAuthActivity_BT_2);
        assertEquals(Activity.RESULT_OK, flow.work(again, 10068));

        flow.untilFinishing(again);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("Y", flow.app.getIsVeri());
    }
}
