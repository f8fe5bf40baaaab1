package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC000Activity;
import com.zalriza.dkp.al.android.x.X001.PopupGroupAdd;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0101_0;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Tb01Api;

/** Home (update notice, box tab rows), address book groups, settings. */
@RunWith(RobolectricTestRunner.class)
public class XHomeTest {

    private XScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new XScreenFlow();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void homeShowsTheUpdateNoticeAndEachBoxRowOpensX007ForItsType() throws Exception {
        X000Activity x000 = flow.open(X000Activity.class, new Intent(flow.app, X000Activity.class));
        flow.until("install id and device id", () -> !flow.app.getInstallId().equals("") && !flow.app.getGoogleId().equals(""));
        XAccountTest.signUp(flow, flow.app.getInstallId(), "hal@example.org", "secret-pass8");
        Tb01Api.of(flow.server).publishVersion(999, 1, "New viewer");
        X001Activity home = XAccountTest.logIn(flow, x000, "hal@example.org", "secret-pass8");
        flow.until("update notice", () -> flow.dialog() != null && flow.dialog().isShowing()
                && flow.dialog().findViewById(R.id.messageText) != null
                && ((TextView) flow.dialog().findViewById(R.id.messageText)).getText().toString().contains("New viewer"));
        flow.clickInDialog(R.id.yesButton);
        Intent update = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertTrue(update.getDataString(), update.getDataString().endsWith("/download/999"));

        int[] rows = {R.id.x001entrancemessageslayout, R.id.x001entrancephotolayout, R.id.x001entrancevideolayout,
                R.id.x001entrancemusiclayout, R.id.x001entrancepdflayout};
        String[] types = {"MESSAGES", "PHOTO", "VIDEO", "MUSIC", "PDF"};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            flow.settle();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(X007Activity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("EncrytionType"));
        }
    }

    @Test
    public void theAddressBookAddsAPrivateGroup() throws Exception {
        X001Activity home = XAccountTest.home(flow, "ida@example.org", "secret-pass9");
        ListView privateGroups = (ListView) home.findViewById(R.id.XID01PRIVATELIST);
        flow.until("groups loaded", () -> privateGroups.getAdapter() != null);
        int before = privateGroups.getAdapter().getCount();

        home.findViewById(R.id.XID01ADDBUTTON).performClick();
        flow.settle();
        assertTrue(flow.dialog() instanceof PopupGroupAdd);
        ((EditText) flow.dialog().findViewById(R.id.x001groupaddEditText)).setText("Team");
        flow.clickInDialog(R.id.x001groupaddConfirmButton);
        flow.until("group added", () -> privateGroups.getAdapter().getCount() == before + 1);
    }

    /** uma (logged in), val and wes of Acme; uma and val in Sales, wes in Labs. */
    private X001Activity acmeHome() throws Exception {
        X000Activity x000 = flow.open(X000Activity.class, new Intent(flow.app, X000Activity.class));
        flow.until("install id and device id", () -> !flow.app.getInstallId().equals("") && !flow.app.getGoogleId().equals(""));
        String[] who = {"uma@example.org", "val@example.org", "wes@example.org"}, department = {"Sales", "Sales", "Labs"};
        for (int i = 0; i < who.length; i++) {
            XAccountTest.signUp(flow, i == 0 ? flow.app.getInstallId() : new RequestService01_0101_0().result, who[i], "secret-pass22");
            Tb01Api.of(flow.server).setOrganization(who[i], "Acme", department[i]);
        }
        return XAccountTest.logIn(flow, x000, who[0], "secret-pass22");
    }

    @Test
    public void theAddressBookShowsAndOpensTheCompanyAndDepartmentGroups() throws Exception {
        X001Activity home = acmeHome();
        int[] lists = {R.id.XID01COMPLIST, R.id.XID01DEPARTLIST};
        for (int i = 0; i < lists.length; i++) {
            ListView groups = (ListView) home.findViewById(lists[i]);
            flow.until("group shown", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
            groups.getAdapter().getView(0, null, groups).performClick();
            flow.settle();
            X025Activity x025 = flow.follow(home, X025Activity.class);
            int members = 2 - i;   // val and wes; val
            flow.until("members listed", () -> ((ListView) x025.findViewById(R.id.x025ListView)).getAdapter().getCount() == members);
            for (int bt : new int[] {R.id.x025AddBt, R.id.x025DeleteBt, R.id.x025MoveBt}) assertEquals(View.GONE, x025.findViewById(bt).getVisibility());
        }
    }

    @Test
    public void x018FindsTheAccountsOfADepartmentWithTheirNameAndOrganization() throws Exception {
        X001Activity home = acmeHome();
        home.findViewById(R.id.x001entrancemessageslayout).performClick();
        flow.settle();
        X007Activity x007 = flow.follow(home, X007Activity.class);
        flow.click(x007, R.id.x007_sharebt);
        X018Activity x018 = flow.follow(x007, X018Activity.class);
        ListView users = (ListView) x018.findViewById(R.id.x018_activity_search_users_lv);
        flow.until("accounts listed", () -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
        flow.click(x018, R.id.x018_activity_searchby_layout);
        flow.clickInDialog(R.id.option3);
        ((EditText) x018.findViewById(R.id.x018_activity_search_et)).setText("labs");
        flow.settle();
        assertEquals(1, users.getAdapter().getCount());
        View row = users.getAdapter().getView(0, null, users);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.list_item_x018_search_users_name_tv)).getText().toString());
        assertEquals("Labs / Acme", ((TextView) row.findViewById(R.id.list_item_x018_search_users_detail_tv)).getText().toString());
    }

    @Test
    public void homeMenuStepPicturesOpenOnTheFirstTap() throws Exception {
        X001Activity home = XAccountTest.home(flow, "xia@example.org", "secret-pass23");
        flow.click(home, R.id.btnSetting);
        X003Activity x003 = flow.follow(home, X003Activity.class);
        flow.click(x003, R.id.moveToMainLayout);
        X019Activity x019 = flow.follow(x003, X019Activity.class);
        flow.click(x019, R.id.step1Layout);
        assertEquals(View.VISIBLE, x019.findViewById(R.id.step1Image).getVisibility());
    }

    @Test
    public void settingsChangeTheNameAndTheShortUrlFlagAndLeavePcMobile() throws Exception {
        X001Activity home = XAccountTest.home(flow, "jon@example.org", "secret-pass10");
        flow.click(home, R.id.btnSetting);
        X003Activity x003 = flow.follow(home, X003Activity.class);

        int flag = flow.app.getShortUrlFlag();
        flow.click(x003, R.id.toggleButton);
        assertTrue(flow.app.getShortUrlFlag() != flag);

        flow.click(x003, R.id.userInfoLayout);
        X030Activity x030 = flow.follow(x003, X030Activity.class);
        uploadPhoto(flow, x030);

        flow.click(x030, R.id.name_edit_icon);
        X031Activity x031 = flow.follow(x030, X031Activity.class);
        ((EditText) x031.findViewById(R.id.last_name_edit)).setText("Moss");
        ((EditText) x031.findViewById(R.id.first_name_edit)).setText("Jon");
        x031.findViewById(R.id.submit_button).performClick();
        flow.until("name saved", x031::isFinishing);
        assertEquals("Jon", flow.app.getAccountFirstName());
        assertEquals("Moss", flow.app.getAccountLastName());

        flow.click(x003, R.id.pcMobile);
        flow.clickInDialog(R.id.yesButton);
        assertFalse(flow.app.isPcMobile());
        Intent next = shadowOf(x003).getNextStartedActivity();
        assertEquals(SC000Activity.class.getName(), next.getComponent().getClassName());
    }

    /** In X030: a photo from the gallery, cropped, reaches the server. */
    static void uploadPhoto(XScreenFlow flow, X030Activity x030) throws Exception {
        shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.net.URL photo = new java.net.URL(flow.server.baseUrl() + "/tb/1/0a/02/05/0/" + flow.app.getAccountSeq());
        assertEquals(404, ((java.net.HttpURLConnection) photo.openConnection()).getResponseCode());
        flow.click(x030, R.id.photo_edit_icon);
        flow.clickInDialog(R.id.option2);
        shadowOf(x030).receiveResult(com.zalriza.dkp.al.android.EasyBoxMakeTest.startedFor(x030, 1), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(com.zalriza.dkp.al.android.EasyBoxMakeTest.png(flow.app))));
        flow.settle();
        Intent crop = com.zalriza.dkp.al.android.EasyBoxMakeTest.startedFor(x030, 3);
        com.zalriza.dkp.al.android.EasyBoxMakeTest.cropInto(crop, flow.app);
        shadowOf(x030).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent());
        flow.until("photo uploaded", () -> ((java.net.HttpURLConnection) photo.openConnection()).getResponseCode() == 200);
    }
}
