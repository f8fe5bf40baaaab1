package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help centre (SC008) with its FAQ, feedback and tips tabs and the details. */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {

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

    private SC008Activity openHelp(int tab) throws Exception {
        // as SC00H's help rows start it
        return flow.open(SC008Activity.class, flow.intent(SC008Activity.class).putExtra("SetItem", tab));
    }

    // the list of the tab at this position (0 FAQ, 2 tips)
    private static ListView list(SC008Activity help, int position) {
        android.support.v4.app.Fragment tab = help.getSupportFragmentManager().getFragments().get(position);
        return ((PullToRefreshListView) tab.getView().findViewById(R.id.listView1)).getRefreshableView();
    }

    @Test
    public void faqRowsShowTheQuestionsAndOpenTheAnswer() throws Exception {
        SC008Activity help = openHelp(0);
        final ListView rows = list(help, 0);
        flow.until(() -> ScreenFlow.hasRows(rows));
        TextView first = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textViewTitle);
        assertEquals("I lost my phone. Can I get my boxes back?", first.getText().toString());

        rows.getAdapter().getView(0, null, rows).performClick();
        Intent detail = flow.started(help, SC00TActivity.class);
        assertEquals("103", detail.getStringExtra("INTENT_EXTRA_KEY_FAQ_SEQ"));

        SC00TActivity answer = flow.open(SC00TActivity.class, detail);
        assertEquals(Activity.RESULT_OK, flow.work(answer, 10039));
        assertTrue(((TextView) answer.findViewById(R.id.txt_content)).getText().toString().startsWith("Make a backup by e-mail"));
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        SC008Activity help = openHelp(1);
        ((EditText) help.findViewById(R.id.editTextFeedbackContent)).setText("How do I restore my keys?");
        flow.click(help, R.id.buttonFeedbackSubmit);

        assertEquals(Activity.RESULT_OK, flow.work(help, 10014));
        assertEquals("", ((EditText) help.findViewById(R.id.editTextFeedbackContent)).getText().toString());
    }

    @Test
    public void tipsOpenTheirDetail() throws Exception {
        SC008Activity help = openHelp(2);
        // SC008 builds page 2 before the pager lists it, so the pager lays it out on its next layout pass
        help.findViewById(R.id.viewPager).requestLayout();
        final ListView rows = list(help, 2);
        flow.until(() -> ScreenFlow.hasRows(rows));

        rows.getAdapter().getView(0, null, rows).performClick();
        Intent detail = flow.started(help, SC00UActivity.class);
        SC00UActivity tip = flow.open(SC00UActivity.class, detail);
        assertEquals(Activity.RESULT_OK, flow.work(tip, 10039));
        assertTrue(((TextView) tip.findViewById(R.id.txt_content)).getText().length() > 0);
    }
}
