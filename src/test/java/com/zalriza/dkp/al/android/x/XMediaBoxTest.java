package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Issue 14 jobs 4 and 6: photo, video, audio and PDF boxes made in X007 from the picked file; search in my boxes. */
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
        if (sourcePopup) flow.clickInDialog(R.id.option2);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(x007).getNextStartedActivityForResult();
        Intent picker = started.intent;
        System.out.println("PICKER " + started.requestCode + " " + picker);
        assertNotNull(picker);
        shadowOf(x007).receiveResult(picker, Activity.RESULT_OK, picked);
        flow.settle();
        x007.findViewById(SEND_BUTTON).performClick();
        flow.until("the new box opened", () -> shadowOf(x007).peekNextStartedActivity() != null);
        return flow.follow(x007, X005Activity.class).getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
    }

    @Test
    public void photoVideoAudioAndPdfBoxesAreMadeFromThePickedFileAndFoundInMyBoxes() throws Exception {
        X001Activity home = XAccountTest.home(flow, "pia@example.org", "secret-pass21");
        File png = new File(flow.app.getExternalFilesDir(null), "shot.png");
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(png.getPath());
        new ProcessBuilder("/work/bin/mkpng", png.getPath(), "3366CC", "8", "8").inheritIO().start().waitFor();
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
}
