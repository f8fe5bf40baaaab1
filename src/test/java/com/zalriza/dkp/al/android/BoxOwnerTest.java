package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorkerParam;
import com.zalriza.dkp.al.android.work.PhoneContact;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.TransBoxPki;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The owner's actions: public toggle (10069) and delete (10016) in SC00D, key owners SC01A (10053),
 * unboxing history SC00F (10024), sharing settings SC01B (10054, 10060), key requests and hand-out SC00G (10031-10033).
 */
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
    public void ownerOfALockedBoxOpensItAndReachesEachScreenOfTheMenu() throws Exception {
        SC00DActivity sc00d = openDetail();
        assertEquals(View.VISIBLE, sc00d.findViewById(R.id.sc00d_owner_action_layout).getVisibility());
        int[] items = {R.id.sc00d_more_pop_up_4, R.id.sc00d_more_pop_up_5, R.id.sc00d_more_pop_up_6, R.id.sc00d_more_pop_up_7};
        Class<?>[] screens = {SC00FActivity.class, SC00GActivity.class, SC01AActivity.class, SC01BActivity.class};
        for (int i = 0; i < items.length; i++) {
            flow.click(sc00d, R.id.sc00d_more_button);
            flow.clickInDialog(sc00d, items[i]);
            Intent next = flow.started(sc00d, screens[i].asSubclass(Activity.class));
            assertEquals(code, next.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));
        }
    }

    @Test
    public void userWithoutTheKeyAsksForItInTheDetail() throws Exception {
        TransBoxAl al = flow.app.getTransBoxAl();
        al.getConfigFile().reset();
        al.setPki(null);
        flow.account("01099998888", "Lee");
        SC00DActivity sc00d = openDetail();
        assertEquals(View.GONE, sc00d.findViewById(R.id.sc00d_owner_action_layout).getVisibility());
        assertEquals(View.VISIBLE, sc00d.findViewById(R.id.sc00d_key_request_layout).getVisibility());
        flow.click(sc00d, R.id.sc00d_key_request_layout);
        // each choice of the key-request popup says what ticking it shares
        for (int id : new int[] {R.id.checkBoxOne, R.id.checkBoxTwo, R.id.checkBoxThree}) {
            assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString().isEmpty());
        }
        flow.clickInDialog(sc00d, R.id.yesButton);
        assertEquals(Activity.RESULT_OK, flow.work(sc00d, 10023));
        assertEquals(View.VISIBLE, sc00d.findViewById(R.id.sc00d_waiting_layout).getVisibility());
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

    /** The text of a view in a paged list's first row (the list's footer is not a row). */
    private static String firstRowText(ListView list, int viewId) {
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        View row = rows.getWrappedAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private SC00EActivity openContent() throws Exception {
        Intent open = flow.intent(SC00EActivity.class);
        open.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        SC00EActivity viewer = flow.open(SC00EActivity.class, open);
        assertEquals(Activity.RESULT_OK, flow.work(viewer, 10013));
        return viewer;
    }

    @Test
    public void unboxingHistoryListsWhoOpenedTheBox() throws Exception {
        openContent();
        Intent intent = flow.intent(SC00FActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        SC00FActivity history = flow.open(SC00FActivity.class, intent);
        assertEquals(Activity.RESULT_OK, flow.work(history, 10024));
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.SC_TRANSBOX_LISTVIEW)).getRefreshableView();
        assertTrue(ScreenFlow.hasRows(list));
        assertEquals("Kim", firstRowText(list, R.id.TLI_TEXT_VIEW_NAME));
    }

    private SC01BActivity openSharingSettings() throws Exception {
        shadowOf(flow.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = flow.intent(SC01BActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        SC01BActivity settings = flow.open(SC01BActivity.class, intent);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10054));
        return settings;
    }

    @Test
    public void sharingSettingsTurnTheAlarmOnAndItStays() throws Exception {
        SC01BActivity settings = openSharingSettings();
        View alarm = settings.findViewById(R.id.alarm_button);
        assertEquals(R.drawable.listlay_down_bt, alarm.getTag());
        alarm.performClick();
        flow.click(settings, R.id.pop_ok);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10060));
        flow.clickInDialog(settings, R.id.okButton);
        assertTrue(settings.isFinishing());

        assertEquals(R.drawable.listlay_top_bt, openSharingSettings().findViewById(R.id.alarm_button).getTag());
    }

    @Test
    public void sharingSettingsTurnTheLockedBoxIntoAnOpenOne() throws Exception {
        SC01BActivity settings = openSharingSettings();
        assertEquals(R.drawable.listlay_top_bt, settings.findViewById(R.id.view_button).getTag());
        flow.click(settings, R.id.view_button);
        flow.click(settings, R.id.pop_ok);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10058)); // opened first
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10057)); // then sent again unlocked
        flow.clickInDialog(settings, R.id.okButton);
        assertTrue(settings.isFinishing());

        assertEquals(R.drawable.listlay_down_bt, openSharingSettings().findViewById(R.id.view_button).getTag());
    }

    @Test
    public void sharingSettingsTurnTheOpenBoxIntoALockedOne() throws Exception {
        code = BoxCreateTest.makeTextBox(flow, 1, 10012);
        SC01BActivity settings = openSharingSettings();
        assertEquals(R.drawable.listlay_down_bt, settings.findViewById(R.id.view_button).getTag());
        flow.click(settings, R.id.view_button);
        flow.click(settings, R.id.pop_ok);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10058)); // opened first
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10059)); // then sent again locked
        flow.clickInDialog(settings, R.id.okButton);
        assertTrue(settings.isFinishing());

        assertEquals(R.drawable.listlay_top_bt, openSharingSettings().findViewById(R.id.view_button).getTag());
    }

    @Test
    public void sharingSettingsHandTheKeyToAContactAndTakeItBack() throws Exception {
        TransBoxAl al = flow.app.getTransBoxAl();
        TransBoxConfigData ownerConfig = al.getConfigData();
        TransBoxPki ownerPki = al.getPki();
        al.getConfigFile().reset();
        al.setPki(null);
        flow.account("01099998888", "Lee");
        al.setConfigData(ownerConfig);
        al.setPki(ownerPki);
        al.updateContacts(java.util.Arrays.asList(new PhoneContact("010-9999-8888", "Lee")));

        SC01BActivity settings = openSharingSettings();
        CheckBox lee = memberCheckBox(settings);
        assertFalse(lee.isChecked());
        lee.performClick();
        flow.click(settings, R.id.pop_ok);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10056));
        flow.clickInDialog(settings, R.id.okButton);
        assertTrue(settings.isFinishing());

        settings = openSharingSettings();
        lee = memberCheckBox(settings);
        assertTrue(lee.isChecked());
        lee.performClick();
        flow.click(settings, R.id.pop_ok);
        assertEquals(Activity.RESULT_OK, flow.work(settings, 10056));
        flow.clickInDialog(settings, R.id.okButton);
        assertFalse(memberCheckBox(openSharingSettings()).isChecked());
    }

    private static CheckBox memberCheckBox(SC01BActivity settings) {
        ListView members = (ListView) settings.findViewById(R.id.user_list);
        assertEquals(1, members.getAdapter().getCount());
        return (CheckBox) members.getAdapter().getView(0, null, members).findViewById(R.id.listopen_car);
    }

    @Test
    public void reportingAnOpenBoxHidesTheReportButton() throws Exception {
        code = BoxCreateTest.makeTextBox(flow, 1, 10012);
        SC00EActivity viewer = openContent();
        View report = viewer.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, report.getVisibility());
        assertEquals("Report", ((TextView) report).getText().toString());
        flow.click(viewer, R.id.btn_delete);
        flow.clickInDialog(viewer, R.id.yesButton);
        assertEquals(Activity.RESULT_OK, flow.work(viewer, 10030));
        assertEquals(View.GONE, report.getVisibility());
        assertEquals("1", flow.fromServerLog("box " + java.util.regex.Pattern.quote(code) + " reported by \\S+ \\((\\d+) reports"));
    }

    @Test
    public void keyRequestIsHandedOutToTheRequester() throws Exception {
        TransBoxAl al = flow.app.getTransBoxAl();
        TransBoxConfigData ownerConfig = al.getConfigData();
        TransBoxPki ownerPki = al.getPki();
        // a second install asks for the key, as SC00D's key request does (10023)
        al.getConfigFile().reset();
        al.setPki(null);
        flow.account("01099998888", "Lee");
        TransBoxConfigData requesterConfig = al.getConfigData();
        TransBoxPki requesterPki = al.getPki();
        Work00SWorkerParam ask = new Work00SWorkerParam();
        ask.transBoxCode = code;
        new Work00SWorker(flow.app, new Handler(Looper.getMainLooper()), ask).run();

        al.setConfigData(ownerConfig);
        al.setPki(ownerPki);
        Intent intent = flow.intent(SC00GActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        SC00GActivity requests = flow.open(SC00GActivity.class, intent);
        ListView list = ((PullToRefreshListView) requests.findViewById(R.id.sc00g_activity_list)).getRefreshableView();
        flow.until(() -> ScreenFlow.hasRows(list)); // fetched on the QueThread
        assertEquals("Lee", firstRowText(list, R.id.sc00g_row_text_name));
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
        flow.clickInDialog(requests, R.id.yesButton);
        assertEquals(Activity.RESULT_OK, flow.work(requests, 10032));
        assertEquals(Activity.RESULT_OK, flow.work(requests, 10031));
        assertEquals(Activity.RESULT_OK, flow.work(requests, 10033));

        al.setConfigData(requesterConfig);
        al.setPki(requesterPki);
        SC00EActivity viewer = openContent();
        assertEquals("meet at noon", ((TextView) viewer.findViewById(R.id.tv_body_text)).getText().toString());
    }
}
