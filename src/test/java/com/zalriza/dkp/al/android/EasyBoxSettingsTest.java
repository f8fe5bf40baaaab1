package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9, job 4: SC031 own text for EasyBox, SC00R profile card (10022). */
@RunWith(RobolectricTestRunner.class)
public class EasyBoxSettingsTest {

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
    public void ownTextIsHandedToEasyBox() throws Exception {
        TransBoxApplication.easyBoxResultReady = false;
        // as EasyBox's openLicenseActivity starts it
        SC031Activity own = flow.open(SC031Activity.class, flow.intent(SC031Activity.class));
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.edit_text)).setText("from Kim");
        flow.clickInDialog(own, R.id.yesButton);
        assertTrue(own.isFinishing());
        assertEquals("from Kim", flow.app.getTempN());
        assertTrue(TransBoxApplication.easyBoxResultReady);
    }

    @Test
    public void profileCardShowsTheUsersName() throws Exception {
        // as the creation screens' HC row starts it
        Intent intent = flow.intent(SC00RActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", flow.app.getTransBoxAl().getConfigData().getKeyC());
        SC00RActivity card = flow.open(SC00RActivity.class, intent);
        assertEquals(Activity.RESULT_OK, flow.work(card, 10022));
        assertEquals("Kim", ((TextView) card.findViewById(R.id.titletv)).getText().toString());
    }
}
