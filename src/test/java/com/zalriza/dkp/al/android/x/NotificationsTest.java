package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.x.co.Receiver;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0c00_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d00_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationListItem;
import com.zalriza.dkp.al.android.x.tb01.value.NotificationType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Tb01Api;

/** The notices in X021 (list, open the box a notice is about, program update) and a push through x/co/Receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final String ANN = "ann@example.org", BOB = "bob@example.org";
    private XFlow flow;
    private String code;

    @Before
    public void setUp() throws Exception {
        flow = new XFlow();
        flow.loginAs(ANN, BOB);
        code = flow.boxText("for ann only");
        new RequestService01_0d00_0(flow.sessions.get(BOB), code, "");   // bob asks ann for the key
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private static void assertOpensBoxWithKeyRequest(Intent x005, String code) {
        assertEquals(X005Activity.class.getName(), x005.getComponent().getClassName());
        assertEquals(code, x005.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));
        assertNotNull(x005.getStringExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_KEYREQUESTSEQ"));
    }

    @Test
    public void tappingAKeyRequestNoticeOpensItsBox() throws Exception {
        final X021Activity a = Robolectric.buildActivity(X021Activity.class).setup().get();
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // sign-up notice and the key request
        XFlow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        for (int i = 0; i < 2 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            row.performClick();
            XFlow.await(() -> true);
        }
        assertOpensBoxWithKeyRequest(shadowOf(a).getNextStartedActivity(), code);
    }

    @Test
    public void pushOpensX021WhichOpensTheBox() throws Exception {
        NotificationListItem notice = null;
        for (NotificationListItem item : new RequestService01_0c00_1(flow.sessions.get(ANN), -1, -1, 20).items) {
            if (item.getType() == NotificationType.KEY_REQUEST_RECEIVE) notice = item;
        }
        Intent push = new Intent("com.zalriza.dkp.al.android.x.co.receiver");
        push.putExtra("XRECEIVER_TYPE", "XPUSH_NOTICE");
        push.putExtra("xnotificationType", NotificationType.KEY_REQUEST_RECEIVE.getCode());
        push.putExtra("xnotificationJson", notice.getMessage());
        new Receiver().onReceive(flow.app, push);

        NotificationManager nm = (NotificationManager) flow.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent toX021 = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(X021Activity.class.getName(), toX021.getComponent().getClassName());

        X021Activity a = Robolectric.buildActivity(X021Activity.class, toX021).setup().get();
        XFlow.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertOpensBoxWithKeyRequest(shadowOf(a).getNextStartedActivity(), code);
    }

    @Test
    public void tappingAProgramUpdateNoticeChecksTheVersionAndOffersTheDownload() throws Exception {
        Tb01Api.of(flow.client.server).publishVersion(2, 1, "");   // above the app's versionCode 1, not forced
        final X021Activity a = Robolectric.buildActivity(X021Activity.class).setup().get();
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        XFlow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        String title = a.getString(R.string.x1_2_1_notice_program_update_title).replace("{{0}}", "").trim();  // its URL follows
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            if (((android.widget.TextView) row.findViewById(R.id.titleTextView)).getText().toString().startsWith(title)) row.performClick();
        }
        XFlow.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yesButton) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.yesButton).performClick();
        XFlow.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent update = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertTrue(update.getDataString(), update.getDataString().endsWith("/download/2"));
    }

    @Test
    public void tappingABoxCaptureNoticeOpensTheCapturedBox() throws Exception {
        String profile = new JSONObject().put("b", BOB).put("c", "Bob").toString();
        String capture = new JSONObject().put("a", code).put("b", profile).put("c", "").put("d", "1700000000").toString();
        NotificationListItem notice = new NotificationListItem(new JSONObject().put("a", "90").put("b", "1700000000")
                .put("c", String.valueOf(NotificationType.BOX_CONTENTS_CAPTURE.getCode())).put("d", capture));
        X021Activity a = Robolectric.buildActivity(X021Activity.class).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        View row = a.new ListViewAdapter(a, a, java.util.Collections.singletonList(notice)).getView(0, null, list);
        assertEquals(code.replaceAll("", " ").trim(), ((android.widget.TextView) row.findViewById(R.id.messageTextView)).getText().toString());
        row.performClick();
        XFlow.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent x005 = shadowOf(a).getNextStartedActivity();
        assertEquals(X005Activity.class.getName(), x005.getComponent().getClassName());
        assertEquals(code, x005.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));
    }

    @Test
    public void olderPagesStillLoadAfterARefreshFindsNothingNewer() throws Exception {
        for (int i = 0; i < 20; i++) new RequestService01_0d00_0(flow.sessions.get(BOB), code, "");   // 22 notices: a page of 20 and 2 older
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // as on a phone: the list stays at its top
        X021Activity a = Robolectric.buildActivity(X021Activity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView);
        ListView list = pull.getRefreshableView();
        XFlow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        assertTrue(pull.isRefreshing());
        XFlow.await(() -> !pull.isRefreshing());
        list.setSelection(list.getAdapter().getCount() - 1);
        XFlow.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 22);
    }
}
