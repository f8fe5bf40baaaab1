package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.common.db.DBProvider;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorkerParam;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.TransBoxPki;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zalriza.dkp.al.android.common.docmulti.FileChooserActivity;
import com.zalriza.dkp.al.android.common.picmulti.MultiSelectGalleryActivity;
import com.zalriza.dkp.al.android.common.picmulti.MultiSelectGalleryListActivity;

import java.io.File;

/** A box made in SC00A (text, photos, PDF, audio; a video from the app's start in MainScreenTest) is sent and SC00D shows its code. */
@RunWith(RobolectricTestRunner.class)
public class BoxCreateTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
        flow.account("01012345678", "Kim");
        shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** SC00A opened for one kind, as FragmentBoxing's buttons start it (the picker opens by itself). */
    private SC00AActivity open(String kind) throws Exception {
        flow.app.saveLastBoxLockType(2);
        Intent intent = flow.intent(SC00AActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_FROM_SC009", true);
        intent.putExtra("EncrytionType", kind);
        return flow.open(SC00AActivity.class, intent);
    }

    /** Sends the box locked (10011), checks SC00D is opened with its code and gives SC00D's intent. */
    static Intent sendAndShowCode(ScreenFlow flow, SC00AActivity make) throws Exception {
        flow.click(make, R.id.sc009SendMessageButton);
        assertEquals(Activity.RESULT_OK, flow.work(make, 10011));
        Intent detail = flow.started(make, SC00DActivity.class);
        String code = detail.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        assertTrue(code, code.length() >= 24);
        return detail;
    }

    /** Hands SC00A the file its picker opened by itself for, then sends the box as sendAndShowCode does. */
    static Intent pickFile(ScreenFlow flow, SC00AActivity make, int request, File file) throws Exception {
        Intent chooser = flow.startedForResult(make, FileChooserActivity.class, request);
        shadowOf(make).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FileName", file.getPath()));
        flow.settle(make);
        return sendAndShowCode(flow, make);
    }

    /** The device's media store as the gallery picker queries it: the pictures of one folder. */
    public static class MediaStorePictures extends android.content.ContentProvider {
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
            for (int i = 0; i < paths.length; i++) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = MediaStore.Images.Media._ID.equals(columns[c]) ? (Object) (i + 1) : MediaStore.Images.Media.DATA.equals(columns[c]) ? paths[i] : "Camera";
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void photosFromTheGalleryMakeABox() throws Exception {
        File second = new File(flow.app.getCacheDir(), "photo2.png");
        java.nio.file.Files.copy(EasyBoxMakeTest.png(flow.app).toPath(), second.toPath());
        MediaStorePictures.paths = new String[] {EasyBoxMakeTest.png(flow.app).getPath(), second.getPath()};
        Robolectric.setupContentProvider(MediaStorePictures.class, MediaStore.AUTHORITY);
        SC00AActivity make = open("PHOTO");
        flow.clickInDialog(make, R.id.option2);
        Intent gallery = flow.startedForResult(make, MultiSelectGalleryListActivity.class, 100);
        assertEquals(40, gallery.getIntExtra("SELECT_COUNT_LIMIT", 0));
        MultiSelectGalleryListActivity folders = flow.open(MultiSelectGalleryListActivity.class, gallery);
        ListView folderList = (ListView) folders.findViewById(R.id.listView);
        folderList.performItemClick(folderList.getAdapter().getView(0, null, folderList), 0, 0);
        Intent folder = flow.startedForResult(folders, MultiSelectGalleryActivity.class, 103);
        MultiSelectGalleryActivity grid = flow.open(MultiSelectGalleryActivity.class, folder);
        GridView cells = (GridView) grid.findViewById(R.id.gridView01);
        for (int i = 0; i < 2; i++) ((ViewGroup) cells.getAdapter().getView(i, null, cells)).getChildAt(1).performClick(); // its check box
        assertEquals("Confirm", ((TextView) grid.findViewById(R.id.confirmButton01)).getText().toString()); // it hands the pictures back
        flow.click(grid, R.id.confirmButton01); // the one a user reads: confirmButton02's word is white on its grey
        flow.deliver(folders, folder, grid, 103);
        assertEquals(java.util.Arrays.asList(MediaStorePictures.paths),
                shadowOf(folders).getResultIntent().getStringArrayListExtra("INTENT_ARRAY_IMAGE_PATH"));
        flow.deliver(make, gallery, folders, 100);
        sendAndShowCode(flow, make);
    }

    @Test
    public void pdfMakesABox() throws Exception {
        pickFile(flow, open("PDF"), 103, EasyBoxMakeTest.file(flow, "plan.pdf", "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII")));
    }

    @Test
    public void audioMakesABox() throws Exception {
        pickFile(flow, open("MUSIC"), 105, EasyBoxMakeTest.file(flow, "song.mp3", new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}));
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private String makeTextBox(int lockType, int request) throws Exception {
        return makeTextBox(flow, lockType, request);
    }

    /** Makes a text box "meet at noon" through SC00A and gives its code. */
    static String makeTextBox(ScreenFlow flow, int lockType, int request) throws Exception {
        flow.app.saveLastBoxLockType(lockType);
        // as FragmentBoxing's message button starts it
        Intent intent = flow.intent(SC00AActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_FROM_SC009", true);
        intent.putExtra("EncrytionType", "MESSAGES");
        SC00AActivity make = flow.open(SC00AActivity.class, intent);
        ((EditText) make.findViewById(R.id.sc009MessageBodyEditText)).setText("meet at noon");
        flow.click(make, R.id.sc009SendMessageButton);
        assertEquals(Activity.RESULT_OK, flow.work(make, request));

        Intent detail = flow.started(make, SC00DActivity.class);
        String code = detail.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        assertTrue(code, code.length() >= 24);
        return code;
    }

    @Test
    public void lockedTextBoxShowsItsCodeInTheDetail() throws Exception {
        String code = makeTextBox(2, 10011);
        Intent detail = flow.intent(SC00DActivity.class);
        detail.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        detail.putExtra("INTENT_EXTRA_KEY_FROM_SC009", true);
        SC00DActivity sc00d = flow.open(SC00DActivity.class, detail);
        assertEquals(Activity.RESULT_OK, flow.work(sc00d, 10018));
        String shown = ((TextView) sc00d.findViewById(R.id.sc00d_box_code_text)).getText().toString();
        assertEquals(code, shown);
    }

    @Test
    public void unlockedTierSendsAnUnlockedBox() throws Exception {
        String code = makeTextBox(1, 10012);
        assertTrue(code, code.contains("YHTD"));
    }

    // the key requests (value13) the my-box list holds for the box, null while the list doesn't hold it
    private String myBoxKeyRequests(String code) {
        Cursor rows = flow.app.getContentResolver().query(Uri.parse("content://com.zalriza.dkp.al.android.db/tb_mybox_select_all"),
                null, null, new String[] {"_id"}, null);
        try {
            while (rows != null && rows.moveToNext()) {
                if (code.equals(rows.getString(rows.getColumnIndex("value15")))) return rows.getString(rows.getColumnIndex("value13"));
            }
            return null;
        } finally {
            if (rows != null) rows.close();
        }
    }

    @Test
    public void handingOutAKeyUpdatesTheMyBoxList() throws Exception {
        String code = makeTextBox(2, 10011);
        TransBoxAl al = flow.app.getTransBoxAl();
        TransBoxConfigData ownerConfig = al.getConfigData();
        TransBoxPki ownerPki = al.getPki();
        Handler handler = new Handler(Looper.getMainLooper());
        al.getConfigFile().reset();
        al.setPki(null);
        flow.account("01099998888", "Lee");
        Work00SWorkerParam ask = new Work00SWorkerParam();
        ask.transBoxCode = code;
        new Work00SWorker(flow.app, handler, ask).run();
        al.setConfigData(ownerConfig);
        al.setPki(ownerPki);

        SC009Activity main = flow.open(SC009Activity.class, flow.intent(SC009Activity.class));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // the box as the my-box list holds it, one key request waiting (value13)
        ContentValues row = new ContentValues();
        row.put("WHERE_CALL", "FragmentMyBox");
        for (int i = 1; i <= 33; i++) row.put(String.format("value%02d", i), "");
        row.put("index_value01", "1");
        row.put("unique_index_value01", "1");
        row.put("unique_index_value02", 1L);
        row.put("value13", "1");
        row.put("value15", code);
        flow.app.getContentResolver().bulkInsert(DBProvider.myboxInsertAllUri, new ContentValues[] {row});
        assertEquals("1", myBoxKeyRequests(code));

        // SC00G's hand-out tells the my-box list (SC009's receiver → FragmentMyBox) that a request was answered
        Intent intent = flow.intent(SC00GActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        SC00GActivity requests = flow.open(SC00GActivity.class, intent);
        ListView list = ((PullToRefreshListView) requests.findViewById(R.id.sc00g_activity_list)).getRefreshableView();
        flow.until(() -> ScreenFlow.hasRows(list));
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
        flow.clickInDialog(requests, R.id.yesButton);
        assertEquals(Activity.RESULT_OK, flow.work(requests, 10032));
        flow.until(() -> "0".equals(myBoxKeyRequests(code)));
    }
}
