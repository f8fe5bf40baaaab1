package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.X007.ContactsCompletionView;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0702_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Boxing a file from EasyBox (X014 PDF) and handing the new box back to EasyBox. */
@RunWith(RobolectricTestRunner.class)
public class MediaBoxingTest {

    private static final String ANN = "ann@example.org", BOB = "bob@example.org";
    private XFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new XFlow();
        flow.loginAs(ANN, BOB);
        flow.app.savePcMobile(true);
        shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private static Intent nextForResult(Activity a) {
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent() != null) return r.intent;
        }
        return null;
    }

    /** Starts screen as EasyBox does, answers its file chooser with file, names bob and sends; returns bob's view of the new box. */
    private RequestService01_0702_0 boxFromEasyBox(Class<? extends Activity> screen, File file, int selectId, int contactsId, int sendId) throws Exception {
        TransBoxApplication.fromEasyBox = true;
        TransBoxApplication.easyBoxDone = false;
        TransBoxApplication.easyBoxResultReady = false;
        Intent start = new Intent(flow.app, screen);
        start.putExtra("EASYBOX", "YES");
        final Activity a = Robolectric.buildActivity(screen, start).setup().get();
        Intent chooser = nextForResult(a);
        if (chooser == null) {
            a.findViewById(selectId).performClick();
            XFlow.await(() -> true);
            chooser = nextForResult(a);
        }
        Intent picked = new Intent();
        picked.putExtra("FileName", file.getPath());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked);

        AccountSearch bob = new AccountSearch();
        bob.setName(BOB);
        ((ContactsCompletionView) a.findViewById(contactsId)).addObject(bob);
        a.findViewById(sendId).performClick();
        XFlow.await(() -> a.isFinishing());

        assertTrue(TransBoxApplication.easyBoxDone && TransBoxApplication.easyBoxResultReady);
        return new RequestService01_0702_0(flow.sessions.get(BOB), flow.app.getTempFirst(), null);
    }

    private File file(String name, String content) throws Exception {
        File f = new File(flow.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void pdfFromEasyBoxIsBoxedAndHandedBack() throws Exception {
        RequestService01_0702_0 box = boxFromEasyBox(X014Activity.class, file("report.pdf", "%PDF-1.4 a small report"),
                R.id.selectButton, R.id.contactsView, R.id.submitButton);
        assertTrue(box.flagA);
        assertEquals(BoxContentsType.PDF.getCode(), box.contentsList.get(0).getQuantity());
    }

    @Test
    public void audioFromEasyBoxIsBoxedAndHandedBack() throws Exception {
        RequestService01_0702_0 box = boxFromEasyBox(X024Activity.class, file("memo.mp3", "ID3 a short memo"),
                R.id.btn_x024_attach, R.id.searchView, R.id.btn_x024_send);
        assertTrue(box.flagA);
        assertEquals(BoxContentsType.AUDIO.getCode(), box.contentsList.get(0).getQuantity());
    }

    @Test
    public void photoFromTheGalleryIsBoxedAndHandedBack() throws Exception {
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        File photo = new File(flow.app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        TransBoxApplication.fromEasyBox = true;
        TransBoxApplication.easyBoxDone = false;
        TransBoxApplication.easyBoxResultReady = false;
        Intent start = new Intent(flow.app, X013Activity.class);
        start.putExtra("EASYBOX", "YES");
        final X013Activity a = Robolectric.buildActivity(X013Activity.class, start).setup().get();
        // X013 asks camera or gallery first
        XFlow.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.option2).performClick();
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] gallery = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        XFlow.await(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode == 1) gallery[0] = r;
            }
            return gallery[0] != null;
        });
        shadowOf(a).receiveResult(gallery[0].intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));

        AccountSearch bob = new AccountSearch();
        bob.setName(BOB);
        ((ContactsCompletionView) a.findViewById(R.id.Contacts_To)).addObject(bob);
        a.findViewById(R.id.Button_Submit).performClick();
        XFlow.await(() -> a.isFinishing());
        assertTrue(TransBoxApplication.easyBoxDone && TransBoxApplication.easyBoxResultReady);
        RequestService01_0702_0 box = new RequestService01_0702_0(flow.sessions.get(BOB), flow.app.getTempFirst(), null);
        assertTrue(box.flagA);
        assertEquals(BoxContentsType.IMAGE.getCode(), box.contentsList.get(0).getQuantity());
    }

    @Test
    public void videoFromTheGalleryIsBoxedAndHandedBack() throws Exception {
        File video = file("clip.mp4", "....ftypmp42 a short clip");
        TransBoxApplication.fromEasyBox = true;
        TransBoxApplication.easyBoxDone = false;
        TransBoxApplication.easyBoxResultReady = false;
        Intent start = new Intent(flow.app, X023Activity.class);
        start.putExtra("EASYBOX", "YES");
        final X023Activity a = Robolectric.buildActivity(X023Activity.class, start).setup().get();
        // X023 asks camera or gallery first
        XFlow.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.option2).performClick();
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] gallery = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        XFlow.await(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode == 4) gallery[0] = r;
            }
            return gallery[0] != null;
        });
        shadowOf(a).receiveResult(gallery[0].intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(video)));

        AccountSearch bob = new AccountSearch();
        bob.setName(BOB);
        ((ContactsCompletionView) a.findViewById(R.id.searchView)).addObject(bob);
        a.findViewById(R.id.send_button).performClick();
        XFlow.await(() -> a.isFinishing());
        assertTrue(TransBoxApplication.easyBoxDone && TransBoxApplication.easyBoxResultReady);
        RequestService01_0702_0 box = new RequestService01_0702_0(flow.sessions.get(BOB), flow.app.getTempFirst(), null);
        assertTrue(box.flagA);
        assertEquals(BoxContentsType.VIDEO.getCode(), box.contentsList.get(0).getQuantity());
    }
}
