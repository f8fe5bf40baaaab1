package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0902_2;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0903_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A group's members in X025 (add from X027, copy, move, delete) and the account search X026 used by X018. */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupTest {

    private XFlow flow;
    private String session;

    @Before
    public void setUp() throws Exception {
        flow = new XFlow();
        session = flow.loginAs("ann@example.org", "bob@example.org", "cy@example.org");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private List<String> members(long group) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (AccountSearch a : new RequestService01_0902_2(session, -1, -1, 100, null, group, ContactGroupType.ALL).accounts) ids.add(a.getName());
        Collections.sort(ids);
        return ids;
    }

    private X025Activity open(long group, String name) throws Exception {
        Intent it = new Intent(flow.app, X025Activity.class);
        it.putExtra("CONTACTGROUPSEQ", group);
        it.putExtra("CONTACTGROUPNAME", name);
        it.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
        final X025Activity a = Robolectric.buildActivity(X025Activity.class, it).setup().get();
        XFlow.await(() -> ((ListView) a.findViewById(R.id.x025ListView)).getAdapter() != null && !a.isFinishing());
        return a;
    }

    private void check(final X025Activity a, int row) {
        ListView list = (ListView) a.findViewById(R.id.x025ListView);
        list.getAdapter().getView(row, null, list).findViewById(R.id.li_x027CheckBox).performClick();
    }

    @Test
    public void addsCopiesMovesAndDeletesMembers() throws Exception {
        long friends = new RequestService01_0903_0(session, "friends").valueLong;
        long work = new RequestService01_0903_0(session, "work").valueLong;
        final X025Activity a = open(friends, "friends");

        // add: X027 (every contact) picks bob and cy
        a.findViewById(R.id.x025AddBt).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(X027Activity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0L, pick.getLongExtra("CONTACTGROUPSEQ", -1));
        flow.app.saveSelectedAddressList(new java.util.HashSet<String>(java.util.Arrays.asList("bob@example.org", "cy@example.org")));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        XFlow.await(() -> ((ListView) a.findViewById(R.id.x025ListView)).getAdapter().getCount() == 2);
        assertEquals(java.util.Arrays.asList("bob@example.org", "cy@example.org"), members(friends));

        // copy the first row to "work": it stays here too
        check(a, 0);
        a.findViewById(R.id.x025CopyBt).performClick();
        XFlow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, choice.getListView().getCount());
        shadowOf(choice).clickOnItem(0);
        XFlow.await(() -> members(work).size() == 1);
        assertEquals(2, members(friends).size());
        String first = members(work).get(0);

        // move the other one: it leaves "friends"
        XFlow.await(() -> !a.isFinishing() && ((ListView) a.findViewById(R.id.x025ListView)).getAdapter().getCount() == 2);
        ListView list = (ListView) a.findViewById(R.id.x025ListView);
        int other = ((AccountSearch) list.getAdapter().getItem(0)).getName().equals(first) ? 1 : 0;
        check(a, other);
        a.findViewById(R.id.x025MoveBt).performClick();
        XFlow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != choice);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        XFlow.await(() -> members(friends).size() == 1);
        assertEquals(2, members(work).size());

        // delete the one left
        XFlow.await(() -> ((ListView) a.findViewById(R.id.x025ListView)).getAdapter().getCount() == 1);
        check(a, 0);
        a.findViewById(R.id.x025DeleteBt).performClick();
        XFlow.await(() -> members(friends).isEmpty() && ((ListView) a.findViewById(R.id.x025ListView)).getAdapter().getCount() == 0);
    }

    @Test
    public void searchLeavesThePickedAccountsForX018() throws Exception {
        Intent it = new Intent(flow.app, X018Activity.class);
        it.putExtra("CONTACTGROUPSEQ", 0L);
        it.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
        final X018Activity x18 = Robolectric.buildActivity(X018Activity.class, it).setup().get();
        x18.findViewById(R.id.x018_activity_top_right_bt).performClick();
        XFlow.await(() -> shadowOf(x18).peekNextStartedActivityForResult() != null);
        Intent toSearch = shadowOf(x18).getNextStartedActivityForResult().intent;
        assertEquals(X026Activity.class.getName(), toSearch.getComponent().getClassName());

        final X026Activity a = Robolectric.buildActivity(X026Activity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.x026ListView);
        XFlow.await(() -> list.getAdapter().getCount() == 2);
        ((android.widget.EditText) a.findViewById(R.id.x026SearchEdit)).setText("cy@");
        a.findViewById(R.id.x026SearchBt).performClick();
        XFlow.await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.li_x027CheckBox).performClick();
        a.findViewById(R.id.x026OkBt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // X018 hands the result on and closes; the pick waits with the application
        shadowOf(x18).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(x18).getResultCode());
        assertEquals(Collections.singleton("cy@example.org"), flow.app.getSelectedAddressList());
    }

    @Test
    public void x018KeepsAPickMadeWhileSearching() throws Exception {
        final X018Activity a = openX018();
        final ListView list = (ListView) a.findViewById(R.id.x018_activity_search_users_lv);
        AccountSearch first = (AccountSearch) list.getAdapter().getItem(0);
        AccountSearch second = (AccountSearch) list.getAdapter().getItem(1);

        // pick the second account where a search shows it alone, then the first in the full list
        android.widget.EditText search = (android.widget.EditText) a.findViewById(R.id.x018_activity_search_et);
        search.setText(second.getEmail());
        XFlow.await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_x018_search_users_checkbox_cb).performClick();
        search.setText("");
        XFlow.await(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_x018_search_users_checkbox_cb).performClick();

        a.findViewById(R.id.x018_activity_ok_bt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(first.getName(), second.getName())), flow.app.getSelectedAddressList());
    }

    @Test
    public void x018SizesAListWithNoMatchToZero() throws Exception {
        final X018Activity a = openX018();
        final ListView list = (ListView) a.findViewById(R.id.x018_activity_search_users_lv);

        ((android.widget.EditText) a.findViewById(R.id.x018_activity_search_et)).setText("nobody@example.org");
        XFlow.await(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getLayoutParams().height);
    }

    /** X018 for the whole address book (group 0), once its two accounts are listed. */
    private X018Activity openX018() throws Exception {
        Intent it = new Intent(flow.app, X018Activity.class);
        it.putExtra("CONTACTGROUPSEQ", 0L);
        it.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
        X018Activity a = Robolectric.buildActivity(X018Activity.class, it).setup().get();
        ListView list = (ListView) a.findViewById(R.id.x018_activity_search_users_lv);
        XFlow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return a;
    }
}
