package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.StandInServer;

/** The alarm box SC00C (timeline with paging, an entry opened, badge cleared). */
@RunWith(RobolectricTestRunner.class)
public class AlarmBoxTest {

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
    public void theTimelineIsShownAndTheBadgeCleared() throws Exception {
        TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", 3).commit();

        // as SC009's bell button starts it
        SC00CActivity alarms = flow.open(SC00CActivity.class, flow.intent(SC00CActivity.class));
        final ListView rows = ((PullToRefreshListView) alarms.findViewById(R.id.msg_listview)).getRefreshableView();
        flow.until(() -> ScreenFlow.hasRows(rows));
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, first.findViewById(R.id.subText).getVisibility());
        // the data file's alarm comes as the plain alarm it is, under its sender, not as a friend joining
        assertEquals("Team", ((TextView) first.findViewById(R.id.nameText)).getText().toString());
        assertEquals("Your account is ready.", ((TextView) first.findViewById(R.id.subText)).getText().toString());
        assertEquals(0, TransBoxApplication.prefs.getInt("BADGE_COUNT", -1));
    }

    @Test
    public void aScreenRefusedForAnUnknownAccountIsNotKeptAfterItCloses() throws Exception {
        flow.server.stop();
        flow.server = StandInServer.startForApp(); // a server that knows no account refuses with WC01

        ActivityController<SC00CActivity> controller =
                Robolectric.buildActivity(SC00CActivity.class, flow.intent(SC00CActivity.class)).setup();
        List<?> listeners = org.robolectric.util.ReflectionHelpers.getField(flow.app, "listeners");
        flow.until(() -> listeners.contains(controller.get()));
        controller.pause().stop().destroy();
        assertFalse(listeners.contains(controller.get()));
    }
}
