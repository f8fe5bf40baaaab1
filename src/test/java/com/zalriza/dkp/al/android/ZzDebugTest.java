package com.zalriza.dkp.al.android;

import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzDebugTest {
    @Test
    public void dbg() throws Exception {
        ScreenFlow flow = new ScreenFlow();
        try {
            flow.account("01012345678", "Kim");
            SC00KActivity notices = flow.open(SC00KActivity.class, flow.intent(SC00KActivity.class));
            for (int i = 0; i < 20; i++) flow.settle(notices);
            ListView rows = ((PullToRefreshListView) notices.findViewById(R.id.listView1)).getRefreshableView();
            System.out.println("COUNT " + rows.getAdapter().getCount());
            try { com.zalriza.dkp.al.android.work.result.Work0A8Result r = notices.fetchList(); System.out.println("FETCH " + r + " " + (r == null ? "" : r.toJson())); } catch (Throwable t) { t.printStackTrace(System.out); }
            com.zalriza.dkp.al.android.transboxwork.Work0A8WorkerParam p = new com.zalriza.dkp.al.android.transboxwork.Work0A8WorkerParam(); p.fromId=-1; p.toId=-1;
            com.zalriza.dkp.al.android.transboxwork.Work0A8Worker w = new com.zalriza.dkp.al.android.transboxwork.Work0A8Worker(flow.app, notices.getHandlerForTransBoxWork(), p); w.run(); System.out.println("W " + w.getResult().status + " " + w.getResult().responseCode + " " + w.getResult().data);
            System.out.println("LOG " + flow.fromServerLog("(?s)\\A(.+)\\z"));
        } finally { flow.stop(); }
    }
}
