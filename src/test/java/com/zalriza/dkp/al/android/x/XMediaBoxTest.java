package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.x.X007.ContactsCompletionView;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0101_0;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Photo, video, audio and PDF boxes made in X007 from the picked file; search in my boxes. */
@RunWith(RobolectricTestRunner.class)
public class XMediaBoxTest {

    private static final int SEND_BUTTON = 2131362605;

    private XScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new XScreenFlow();
        shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(flow.app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** Home's entry for the type → X007 → its picker (a source popup first for photo and video) → the picked file → send → X005. */
    private String box(X001Activity home, int entry, Intent picked, boolean sourcePopup) throws Exception {
        home.findViewById(entry).performClick();
        flow.settle();
        X007Activity x007 = flow.open(X007Activity.class, shadowOf(home).getNextStartedActivity());
        if (sourcePopup) {
            shadowOf(x007).clearNextStartedActivities();
            flow.clickInDialog(R.id.option2);
        }
        Intent picker = shadowOf(x007).getNextStartedActivityForResult().intent;
        shadowOf(x007).clearNextStartedActivities();
        shadowOf(x007).receiveResult(picker, Activity.RESULT_OK, picked);
        flow.settle();
        x007.findViewById(SEND_BUTTON).performClick();
        flow.until("the new box opened", () -> shadowOf(x007).peekNextStartedActivity() != null);
        return flow.follow(x007, X005Activity.class).getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
    }

    @Test
    public void photoVideoAudioAndPdfBoxesAreMadeFromThePickedFileAndFoundInMyBoxes() throws Exception {
        X001Activity home = XAccountTest.home(flow, "pia@example.org", "secret-pass21");
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(com.zalriza.dkp.al.android.EasyBoxMakeTest.png(flow.app).getPath());
        assertNotNull(box(home, R.id.x001entrancephotolayout, new Intent().putStringArrayListExtra("INTENT_ARRAY_IMAGE_PATH", photos), true));
        assertNotNull(box(home, R.id.x001entrancevideolayout,
                new Intent().setData(Uri.fromFile(file("clip.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}))), true));
        assertNotNull(box(home, R.id.x001entrancemusiclayout,
                new Intent().putExtra("FileName", file("song.mp3", new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}).getPath()), false));
        String pdf = box(home, R.id.x001entrancepdflayout,
                new Intent().putExtra("FileName", file("scan.pdf", "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII")).getPath()), false);

        ListView list = ((PullToRefreshListView) home.findViewById(R.id.fragment_main1_listview1)).getRefreshableView();
        EditText search = (EditText) home.findViewById(R.id.fragment_main1_searchEdit1);
        search.setText("scan");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        flow.until("only the PDF box found", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
    }

    @Test
    public void aRecipientPickedInX018IsAddedToTheBox() throws Exception {
        XAccountTest.signUp(flow, new RequestService01_0101_0().result, "max@example.org", "secret-pass22");
        X001Activity home = XAccountTest.home(flow, "ned@example.org", "secret-pass23");
        home.findViewById(R.id.x001entrancemessageslayout).performClick();
        flow.settle();
        X007Activity x007 = flow.open(X007Activity.class, shadowOf(home).getNextStartedActivity());
        x007.findViewById(2131362162).performClick();
        Intent toX018 = shadowOf(x007).getNextStartedActivityForResult().intent;
        X018Activity x018 = flow.follow(x007, X018Activity.class);
        ListView users = (ListView) x018.findViewById(R.id.x018_activity_search_users_lv);
        flow.until("accounts listed", () -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        ((CheckBox) users.getAdapter().getView(0, null, users).findViewById(R.id.list_item_x018_search_users_checkbox_cb)).performClick();
        flow.click(x018, R.id.x018_activity_ok_bt);
        shadowOf(x007).receiveResult(toX018, shadowOf(x018).getResultCode(), shadowOf(x018).getResultIntent());
        flow.settle();
        assertEquals("max@example.org", ((ContactsCompletionView) x007.findViewById(2131361963)).getObjects().get(0).getName());
    }

    @Test
    public void myBoxesPagesInTheOlderBoxesWhenTheLastRowShows() throws Exception {
        XAccountTest.signUp(flow, new RequestService01_0101_0().result, "sam@example.org", "secret-pass24");
        X001Activity home = XAccountTest.home(flow, "ida@example.org", "secret-pass25");
        com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch sam = new com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch();
        sam.setName("sam@example.org");
        new com.zalriza.dkp.al.android.common.tinydb.TinyDB(flow.app).putListObject(com.zalriza.dkp.al.android.common.Constant.tinySavedAuthListKey,
                new ArrayList<Object>(java.util.Collections.singletonList(sam)));
        for (int i = 0; i < 21; i++) {
            com.zalriza.dkp.al.android.x.co.wt.XWorkBoxingTextParam param = new com.zalriza.dkp.al.android.x.co.wt.XWorkBoxingTextParam();
            param.message = "note " + i;
            new com.zalriza.dkp.al.android.x.co.wt.XWorkerBoxingText(flow.app, new android.os.Handler(android.os.Looper.getMainLooper()), param).run();
        }

        flow.settle();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.fragment_main1_listview1)).getRefreshableView();
        EditText search = (EditText) home.findViewById(R.id.fragment_main1_searchEdit1);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        flow.until("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == extra + 20);
        com.zalriza.dkp.al.android.x.X001.XFragManage manage = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.zalriza.dkp.al.android.x.X001.XFragManage) manage = (com.zalriza.dkp.al.android.x.X001.XFragManage) f;
        }
        manage.onScroll(list, list.getAdapter().getCount() - 8, 8, list.getAdapter().getCount());
        flow.until("older page", () -> list.getAdapter().getCount() == extra + 21);
    }
}
