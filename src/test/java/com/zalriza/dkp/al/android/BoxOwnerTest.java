package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 11, job 6: the owner's actions: public toggle (10069) and delete (10016) in SC00D, key owners SC01A (10053). */
@RunWith(RobolectricTestRunner.class)
public class BoxOwnerTest {

    private ScreenFlow flow;
    private String code;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
        flow.account("01012345678", "Kim");
        code = BoxCreateTest.makeTextBox(flow, 2, 10011);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private SC00DActivity openDetail() throws Exception {
        // as SC009 opens a tapped box
        Intent detail = flow.intent(SC00DActivity.class);
        detail.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        detail.putExtra("INTENT_EXTRA_KEY_FROM_SC009", true);
        SC00DActivity sc00d = flow.open(SC00DActivity.class, detail);
        assertEquals(Activity.RESULT_OK, flow.work(sc00d, 10018));
        return sc00d;
    }

    @Test
    public void ownerMakesTheBoxPublic() throws Exception {
        SC00DActivity sc00d = openDetail();
        flow.click(sc00d, R.id.sc00d_toggle_button_layout);
        flow.clickInDialog(sc00d, R.id.yesButton);
        Intent work = flow.startedForResult(sc00d, TransBoxWorkActivity.class, 10069);
        assertEquals(10069, work.getIntExtra("KEY_REQ_ID", 0));
    }

    @Test
    public void ownerDeletesTheBox() throws Exception {
        SC00DActivity sc00d = openDetail();
        flow.click(sc00d, R.id.sc00d_more_button);
        flow.clickInDialog(sc00d, R.id.sc00d_more_pop_up_3);
        flow.clickInDialog(sc00d, R.id.yesButton);
        assertEquals(Activity.RESULT_OK, flow.work(sc00d, 10016));
        flow.clickInDialog(sc00d, R.id.okButton);
        assertTrue(sc00d.isFinishing());
        assertEquals(99, shadowOf(sc00d).getResultCode());
    }

    @Test
    public void keyOwnersListShowsTheOwner() throws Exception {
        // as SC00D's "update box" item starts it
        Intent intent = flow.intent(SC01AActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        SC01AActivity owners = flow.open(SC01AActivity.class, intent);
        assertEquals(Activity.RESULT_OK, flow.work(owners, 10053));
        ListView list = (ListView) owners.findViewById(R.id.context_s_c01a_list);
        assertEquals(1, list.getAdapter().getCount());
    }
}
