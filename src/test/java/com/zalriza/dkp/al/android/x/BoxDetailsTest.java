package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0702_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d00_0;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's box details: access log (X016), viewers (X017) and adding one (X020), key requests (X022). */
@RunWith(RobolectricTestRunner.class)
public class BoxDetailsTest {

    private static final String ANN = "ann@example.org", BOB = "bob@example.org", CY = "cy@example.org";
    private XFlow flow;
    private String code;

    @Before
    public void setUp() throws Exception {
        flow = new XFlow();
        flow.loginAs(ANN, BOB, CY);
        code = flow.boxText("for bob", BOB);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private boolean canOpen(String who) throws Exception {
        return new RequestService01_0702_0(flow.sessions.get(who), code, null).flagA;
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private Intent forBox(Class<?> screen) throws Exception {
        Intent it = new Intent(flow.app, screen);
        it.putExtra("BOXCODE", code);
        it.putExtra("AccountKeyIdToDecrypt", flow.client.myKey().getAccountName());
        return it;
    }

    @Test
    public void accessLogShowsTheBoxHistory() throws Exception {
        assertTrue(canOpen(BOB));
        final X016Activity a = Robolectric.buildActivity(X016Activity.class, forBox(X016Activity.class)).setup().get();
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.x022_pull_refresh_listview)).getRefreshableView();
        XFlow.await(() -> rows(list) == 2);   // made by ann, opened by bob
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("--- / First bob", ((android.widget.TextView) row.findViewById(R.id.x022_item_info)).getText().toString()); // no receiver
    }

    @Test
    public void viewerAddedInX020ShowsInX017() throws Exception {
        assertFalse(canOpen(CY));
        final X017Activity a = Robolectric.buildActivity(X017Activity.class, forBox(X017Activity.class)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.userlistview);
        XFlow.await(() -> rows(list) >= 1);
        int before = rows(list);

        a.findViewById(R.id.okButton).performClick();
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(X020Activity.class.getName(), add.getComponent().getClassName());
        final X020Activity b = Robolectric.buildActivity(X020Activity.class, add).setup().get();
        final com.zalriza.dkp.al.android.x.X007.ContactsCompletionView to = (com.zalriza.dkp.al.android.x.X007.ContactsCompletionView) b.findViewById(R.id.X020Activity_ccvContactsView);
        XFlow.await(() -> to.getObjects().size() == 1);   // bob, the viewer it has
        com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch cy = new com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch();
        cy.setName(CY);
        to.addObject(cy);
        b.findViewById(R.id.X020Activity_btnSend).performClick();
        XFlow.await(() -> b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertTrue(canOpen(CY));

        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent());
        XFlow.await(() -> rows(list) == before + 1);
        everyLogRowIsLabelled();
    }

    @Test
    public void keyRequestIsAccepted() throws Exception {
        assertFalse(canOpen(CY));
        new RequestService01_0d00_0(flow.sessions.get(CY), code, "");
        final X022Activity a = Robolectric.buildActivity(X022Activity.class, forBox(X022Activity.class)).setup().get();
        final ListView list = ((PullToRefreshListView) a.findViewById(2131362593)).getRefreshableView();
        XFlow.await(() -> rows(list) == 1);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(2131362522).performClick();
        XFlow.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.yesButton).performClick();
        XFlow.await(() -> canOpen(CY));
        everyLogRowIsLabelled();
    }

    /** X016 shows what was done on each row of the box's access log. */
    private void everyLogRowIsLabelled() throws Exception {
        final X016Activity a = Robolectric.buildActivity(X016Activity.class, forBox(X016Activity.class)).setup().get();
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.x022_pull_refresh_listview)).getRefreshableView();
        XFlow.await(() -> rows(list) > 0);
        for (int i = 0; i < rows(list); i++) {
            android.widget.TextView label = (android.widget.TextView) list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(R.id.x022_item_status);
            assertFalse(label.getText().toString().isEmpty());
        }
    }

    @Test
    public void x012DrawerOpensTheDetailScreensForItsBox() throws Exception {
        shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent open = new Intent(flow.app, X012Activity.class);
        open.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        final X012Activity a = Robolectric.buildActivity(X012Activity.class, open).setup().get();
        XFlow.await(() -> a.findViewById(R.id.x012_desctext) != null);
        a.findViewById(R.id.x012_todoinfobutton).performClick();   // fills and opens the drawer
        int[] rows = {R.id.x012_sub5, R.id.x012_sub9, R.id.x012_sub11};
        Class<?>[] screens = {X016Activity.class, X022Activity.class, X017Activity.class};
        for (int i = 0; i < rows.length; i++) {
            while (shadowOf(a).getNextStartedActivity() != null) { }
            a.getWindow().getDecorView().findViewById(rows[i]).performClick();
            XFlow.await(() -> true);
            Intent next = shadowOf(a).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screens[i].getName()))) next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(code, next.getStringExtra("BOXCODE").replace(" ", ""));
        }
    }
}
