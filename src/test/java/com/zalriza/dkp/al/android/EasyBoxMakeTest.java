package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, job 2: a box made from typed text (SC015) with the box options (AuthSetActivity), SC016 copies it. */
@RunWith(RobolectricTestRunner.class)
public class EasyBoxMakeTest {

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
    public void boxOptionsAreSavedAndReturnOk() throws Exception {
        AuthSetActivity options = flow.open(AuthSetActivity.class, flow.intent(AuthSetActivity.class));
        flow.click(options, R.id.authset_rb_tier_free);
        flow.click(options, R.id.authset_rb_life_1day);
        flow.click(options, R.id.authset_cb_anticamera);
        flow.click(options, R.id.authset_bt_ok);
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertEquals(1, flow.app.getLastBoxLockType());
        assertEquals("1DAY", flow.app.getLastLifeEnd());
        assertEquals("Y", flow.app.getAntiCamera());
    }

    @Test
    public void typedTextBecomesALockedBoxAndSc016SharesItsCode() throws Exception {
        // as SC014 starts it with the pasted text
        Intent intent = flow.intent(SC015Activity.class);
        intent.putExtra("INTENT_EXTRA_KEY_INPUT_TEXT", "the door code is 4711");
        SC015Activity text = flow.open(SC015Activity.class, intent);
        flow.click(text, R.id.Button00K);
        assertEquals(Activity.RESULT_OK, flow.work(text, 10011));

        Intent share = flow.started(text, SC016Activity.class);
        String code = share.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        assertTrue(code, code != null && code.length() >= 24);
        assertTrue(share.getBooleanExtra("INTENT_EXTRA_KEY_REMOVE_ORIGINAL_TEXT_WHEN_PASTE", false));
        assertTrue(share.getStringExtra("INTENT_EXTRA_KEY_SHARE_URL").startsWith("http"));

        SC016Activity sc016 = flow.open(SC016Activity.class, share);
        flow.click(sc016, R.id.actionButton);
        ClipboardManager clipboard = (ClipboardManager) flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(share.getStringExtra("INTENT_EXTRA_KEY_SHARE_URL")));
        assertTrue(sc016.isFinishing());
    }

    @Test
    public void hcPickerSavesTheChosenCategoryAndTheUser() throws Exception {
        // as the creation screens open it for request 11
        SC027Activity hc = flow.open(SC027Activity.class, flow.intent(SC027Activity.class));
        assertEquals(Activity.RESULT_OK, flow.work(hc, 10064));
        ListView list = (ListView) hc.findViewById(R.id.sc027_lv_category);
        assertTrue(list.getAdapter().getCount() > 0);
        flow.click(hc, R.id.sc027_bt_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(hc).getResultCode());
        assertEquals("typeyourowntext", flow.app.getHcCataContent());
        assertEquals(flow.app.getTransBoxAl().getConfigData().getKeyC(), flow.app.getHcUserInstallSeq());
        assertEquals("Kim", flow.app.getHcUserName());
    }
}
