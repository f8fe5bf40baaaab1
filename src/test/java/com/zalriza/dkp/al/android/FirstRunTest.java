package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.RoundedDrawable;
import com.zalriza.dkp.al.android.sc003.CountrySearchActivity;
import com.zalriza.dkp.al.android.secure.ShaCrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first run from SC001 (as SC000 opens it on a fresh install) through the
 * device check, phone verification with the country picker, PIN, profile and its confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    // runs the screen SC001 started for this request and hands its result back
    private <T extends Activity> T step(SC001Activity sc001, Class<T> type, int requestCode) throws Exception {
        return flow.open(type, flow.startedForResult(sc001, type, requestCode));
    }

    private void back(SC001Activity sc001, Activity screen, int requestCode) throws Exception {
        flow.untilFinishing(screen);
        flow.deliver(sc001, screen.getIntent(), screen, requestCode);
    }

    @Test
    public void aFreshInstallIsSetUpScreenByScreen() throws Exception {
        SC001Activity sc001 = flow.open(SC001Activity.class, flow.intent(SC001Activity.class));
        flow.click(sc001, R.id.btnStart);
        assertEquals(Activity.RESULT_OK, flow.work(sc001, 10001));
        assertEquals(Activity.RESULT_OK, flow.work(sc001, 10002));

        // device/region check: nothing to show for a supported region, so it returns at once
        SC002Activity sc002 = step(sc001, SC002Activity.class, 9999);
        assertEquals(Activity.RESULT_OK, flow.work(sc002, 10003));
        back(sc001, sc002, 9999);

        // phone number: the country comes from the picker, the code from the server's SMS log
        SC003Activity sc003 = step(sc001, SC003Activity.class, 9998);
        flow.click(sc003, R.id.countryNumberInput);
        Intent pick = flow.startedForResult(sc003, CountrySearchActivity.class, 0);
        CountrySearchActivity picker = flow.open(CountrySearchActivity.class, pick);
        flow.click(picker, R.id.searchToggleButton);
        ((EditText) picker.findViewById(R.id.searchInput)).setText("South Korea");
        flow.settle(picker);
        ListView countries = (ListView) picker.findViewById(R.id.countryList);
        countries.getAdapter().getView(0, null, countries).performClick();
        flow.click(picker, R.id.CanfirmButton);
        flow.untilFinishing(picker);
        assertEquals("KR", shadowOf(picker).getResultIntent().getStringExtra("CountryCode"));
        flow.deliver(sc003, pick, picker, 0);

        ((EditText) sc003.findViewById(R.id.phoneNumberInput)).setText("01012345678");
        flow.click(sc003, R.id.sendButton);
        flow.clickInDialog(sc003, R.id.core_dialog_yes_button);
        assertEquals(Activity.RESULT_OK, flow.work(sc003, 10005));
        ((EditText) sc003.findViewById(R.id.codeInput)).setText(flow.sms());
        flow.click(sc003, R.id.verifyButton);
        assertEquals(Activity.RESULT_OK, flow.work(sc003, 10006));
        back(sc001, sc003, 9998);
        assertEquals("Y", flow.app.getIsVeri());

        // the business-auth / restore offer is passed
        SC013Activity sc013 = step(sc001, SC013Activity.class, 9993);
        flow.click(sc013, R.id.button_0al_button_cancel);
        back(sc001, sc013, 9993);

        // a 6-digit PIN twice registers the key pair
        SC004Activity sc004 = step(sc001, SC004Activity.class, 9997);
        PinPad.enter(flow, sc004, ScreenFlow.PIN, PinPad.SC004);
        PinPad.enter(flow, sc004, ScreenFlow.PIN, PinPad.SC004);
        assertEquals(Activity.RESULT_OK, flow.work(sc004, 10009));
        back(sc001, sc004, 9997);

        // profile, then its confirmation
        SC006Activity sc006 = step(sc001, SC006Activity.class, 9995);
        ((EditText) sc006.findViewById(R.id.editText_title)).setText("Kim");
        ((EditText) sc006.findViewById(R.id.editText_subject)).setText("Hello");
        flow.click(sc006, R.id.button_submit);
        assertEquals(Activity.RESULT_OK, flow.work(sc006, 10007));
        back(sc001, sc006, 9995);
        SC007Activity sc007 = step(sc001, SC007Activity.class, 9994);
        // no photo was given: the default picture, not the status decoded as one
        assertTrue(((ImageView) sc007.findViewById(R.id.my_avatar)).getDrawable() instanceof RoundedDrawable);
        flow.click(sc007, R.id.button_confirm);
        back(sc001, sc007, 9994);

        // set-up done: with the key pair in place SC000 takes over (it asks for the PIN next)
        flow.started(sc001, SC000Activity.class);
        assertTrue(sc001.isFinishing());
        assertTrue(flow.app.isRegisterCompleteStored());
        flow.app.getTransBoxAl().loadPkiConfig(ShaCrypt.sha256Hex(ScreenFlow.PIN));
        assertNotNull(flow.app.getTransBoxAl().getPki());
        // my profile shows the status given in SC006
        SC00IActivity mine = flow.open(SC00IActivity.class, flow.intent(SC00IActivity.class));
        assertEquals("Hello", ((TextView) mine.findViewById(R.id.text_status_text)).getText().toString());
    }
}
