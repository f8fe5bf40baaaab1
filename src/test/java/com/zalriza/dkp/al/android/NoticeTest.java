package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.sc00k.DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notice list SC00K and a notice's detail. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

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
    public void aNoticeRowOpensItsTextDetail() throws Exception {
        SC00KActivity notices = flow.open(SC00KActivity.class, flow.intent(SC00KActivity.class));
        final ListView rows = ((PullToRefreshListView) notices.findViewById(R.id.listView1)).getRefreshableView();
        flow.until(() -> ScreenFlow.hasRows(rows));
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Welcome", ((TextView) first.findViewById(R.id.textViewTitle)).getText().toString());
        // the stand-in sends the date as a millisecond number; the row shows it formatted as SC00C does
        assertEquals(notices.getTransBoxCore().formatDateTime(1700000000000L),
                ((TextView) first.findViewById(R.id.textViewDate)).getText().toString());

        first.performClick();
        Intent open = flow.started(notices, DetailActivity.class);
        assertEquals("301", open.getStringExtra("INTENT_EXTRA_KEY_NOTICE_SEQ"));

        DetailActivity detail = flow.open(DetailActivity.class, open);
        assertEquals(Activity.RESULT_OK, flow.work(detail, 10039));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.li_fragment_content).getVisibility());
        TextView text = (TextView) detail.findViewById(R.id.txt_content);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Thank you for using the app.", text.getText().toString());
    }
}
